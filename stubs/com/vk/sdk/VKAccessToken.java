// Stand-in for the VK SDK's access token: the scope it was granted for.
package com.vk.sdk;

public class VKAccessToken {

    public final String[] scope;

    VKAccessToken(String[] scope) {
        this.scope = scope;
    }
}
