package com.landerel.storymaker.gpuimage.filter;

/**
 * The parser's fallback blend. Every blend name the parser accepts has its own class, so this one
 * is never built; it keeps the photo, as SingleInputFilter does.
 */
public class DefaultBlendFilter extends SingleInputFilter {
}
