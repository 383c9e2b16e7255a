package com.galmero.googlemirror.googlemirrorandroidappdemo;

/* SizeHolder class is used to store a width and a height */
final class SizeHolder {
    /**
     * A mutable pair, so fitToBounds can change the size in place.
     */
    int height;
    int width;

}
