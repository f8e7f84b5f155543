/* STAND-IN: the maker's router marker for providers; no member is called. */
package com.lorlatra.annotation.router;

public interface IProvider {
}
