package com.alnovio.cooperationyoda.container.bean;

/**
 * The game's settings, handed to the plugin as they are.
 */
public class GameInfo {
}
