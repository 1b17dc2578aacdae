/*
 * Declares a type with no fields or methods of its own.
 */
package com.weltemex.tripawaySp.bean;

public class TripArticle {
}
