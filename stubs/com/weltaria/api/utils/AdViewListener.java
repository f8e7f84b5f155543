/* STAND-IN: the house-ad SDK's view listener under its other name: the same callbacks as ApiViewListener. */
package com.weltaria.api.utils;

public interface AdViewListener extends ApiViewListener {
}
