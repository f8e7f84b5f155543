/* STAND-IN: the ads manager the maker's provider hands out; no member is called. */
package com.jh.manager;

public class AdsManager {
}
