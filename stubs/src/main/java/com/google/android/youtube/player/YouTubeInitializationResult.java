// Stand-in for the YouTube Android Player API's initialization result, which no registry serves.
// The stand-in player always initializes, so no failure result is ever made.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
