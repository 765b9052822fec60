// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth), a service SDK not served by Maven Central
// and a service that is not reached from here.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
