package com.landerel.storymaker.model;

/**
 * A filter's name in one language; FilterInfo keeps an array of them.
 */
public class Language {
}
