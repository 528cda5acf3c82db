/*
 * An entity type that adds nothing to GOObject and inherits everything.
 */
package com.meldaren.wc.domain;

public class Stadium extends GOObject {
}
