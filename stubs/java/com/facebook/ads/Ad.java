/** Stand-in for Facebook Audience Network's Ad: the common type of the network's ads. */
package com.facebook.ads;

public interface Ad {
}
