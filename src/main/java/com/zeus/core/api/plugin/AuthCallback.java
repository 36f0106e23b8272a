/*
 * Single callback that a plugin implements to hear that login authorization succeeded.
 */
package com.zeus.core.api.plugin;

/**
 * <p>描述：登录授权成功回调</p>
 */
public interface AuthCallback {

    void onAuthSuccess();
}
