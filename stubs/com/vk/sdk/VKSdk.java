// Stand-in for the VK SDK's sign-in: authorize() grants a token for the asked scope at once, as
// if the user had signed in, and reports it to the listener. Nothing reaches VK.
package com.vk.sdk;

public class VKSdk {

    private static VKSdkListener listener;
    private static VKAccessToken token;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static boolean wakeUpSession() {
        return token != null;
    }

    public static void authorize(String... scope) {
        token = new VKAccessToken(scope);
        listener.onReceiveNewToken(token);
    }
}
