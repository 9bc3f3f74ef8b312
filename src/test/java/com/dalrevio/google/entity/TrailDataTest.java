package com.dalrevio.google.entity;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/** The trail reply's derived names, which the cab and the AR view show. */
public class TrailDataTest {
    @Test
    public void theSideviewPrefixIsTheFileNameWithOrWithoutAnExtension() {
        assertEquals("A320", TrailData.newInstance(new Gson(), "{\"sideview\":\"img/a320.png\"}").sideview_prefix);
        assertEquals("B744", TrailData.newInstance(new Gson(), "{\"sideview\":\"img.example/sideviews/b744\"}").sideview_prefix);
    }
}
