package com.google.android.play.core.review;

/**
 * Stand-in for the in-app review flow's ticket, handed from ReviewManager.b to ReviewManager.a.
 */
public class ReviewInfo {
}
