// Stand-in for the ad network SDK's Ad (an ad service: not served here, not rebuilt).
package com.facebook.ads;

public interface Ad {
}
