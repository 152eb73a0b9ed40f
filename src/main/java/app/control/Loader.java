/*
 * Contract for building a LoadResult from a cache path, BaseOverlay and pixel size, failing with
 * LoadException.
 */
package app.control;

import load.LoadResult;

public interface Loader {
    LoadResult load(String cachePath, BaseOverlay backWindow, int width, int height) throws LoadException;
}
