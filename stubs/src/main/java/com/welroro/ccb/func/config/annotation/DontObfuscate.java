// Stand-in for the host framework's marker annotation that keeps names readable.
package com.welroro.ccb.func.config.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface DontObfuscate
{
}
