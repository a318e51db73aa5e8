// Stand-in for the VK SDK's permission names.
package com.vk.sdk;

public class VKScope {
    public static final String WALL = "wall";
    public static final String PHOTOS = "photos";
    public static final String NOHTTPS = "nohttps";
}
