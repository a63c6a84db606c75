/*
 * Declares the requests that JavaScriptHandlerImpl passes on one to one from the page, which the
 * implementing view carries out: close, retitle, recolour or navigate.
 */
package com.almetra.sdk.view;

/**
 * What the page can ask of the native view through {@link JavaScriptHandlerImpl}.
 */
public interface IJavaScriptOperationListener {

    void onCloseView();

    void onSetTitle(String title);

    void setNavBarCloseButton(boolean isHidden);

    void onSetNavBarBackGround(String color);

    void onTurnTo(String pageId, int jumpType);
}
