package com.quamedex.bases.ad;

/**
 * Extra information a caller passes with an advert click.
 */
public class JumpOptions {
}
