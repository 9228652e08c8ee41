/*
 * Plain holder of four public strings with no behaviour.
 */
package com.welrator.ppob.model;

/**
 * A news entry: code is the title, name the content, description the image URL, category the date.
 */
public class ProductInfo {
    public String code, name, description, category;
}
