/*
 * Integer constants naming the two account regions, mainland and overseas, retained at runtime.
 */
package cn.mellator.user.account;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Region {

    /*大陆类型*/
    int MAINLAND = 0;
    /*海外类型*/
    int OVERSEAS = 1;
}
