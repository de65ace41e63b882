/*
 * Stand-in for Glide's transition (com.bumptech.glide.request.transition.Transition); the stand-in
 * Glide hands over resources without one (null).
 */
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
