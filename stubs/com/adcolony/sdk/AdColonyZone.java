// Stand-in for AdColony's zone, handed to onRequestNotFilled.
package com.adcolony.sdk;

public class AdColonyZone {
}
