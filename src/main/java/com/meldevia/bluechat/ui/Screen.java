package com.meldevia.bluechat.ui;

/**
 * Marker interface for screens created by {@link Commands}.
 */
public interface Screen {

    
}
