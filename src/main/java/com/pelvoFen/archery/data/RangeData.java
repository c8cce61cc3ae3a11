/*
 * An empty base type, so that `LevelData` can hold static and dynamic linear ranges alike.
 */
package com.pelvoFen.archery.data;

public class RangeData {
}
