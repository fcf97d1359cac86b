// Stand-in for the Facebook SDK's FacebookCallback (the SDK is not part of this build): the result
// callback of a Facebook sign-in.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
