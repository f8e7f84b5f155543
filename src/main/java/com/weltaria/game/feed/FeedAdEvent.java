/*
 * Carries one rectangle, by part key, that the game sends for a feed widget; its fields stay
 * public and mutable after construction.
 */
package com.weltaria.game.feed;

/**
 * One rectangle the game sends for a part of a feed widget, in the container's coordinates.
 */
public class FeedAdEvent {
    public String key;
    public int left, top, width, height;

    public FeedAdEvent(String key, int left, int top, int width, int height) {
        this.key = key;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
