// Stand-in for the VK SDK's error, named by the listener's callbacks.
package com.vk.sdk.api;

public class VKError {
}
