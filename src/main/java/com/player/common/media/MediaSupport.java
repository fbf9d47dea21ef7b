package com.player.common.media;

/**
 * Media support of the player. The album-art loader creates one when its class loads.
 */
public class MediaSupport {
}
