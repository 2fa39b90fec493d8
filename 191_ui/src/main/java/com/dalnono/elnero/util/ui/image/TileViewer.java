/*
 * Builds a DeepZoom tile pyramid from an image file and writes a standalone HTML page that shows
 * it with Leaflet. The expected order is createDeepZoomImage first, then
 * createLeafletDeepZoomHTML. The first call writes JPEG tiles under outDziName_files and returns
 * the highest zoom level, or -1. Passing that value, the tiles folder name and the image size to
 * the second call gives a page whose tile URLs take the form folder/zoom/x_y.jpg. The page loads
 * Leaflet from unpkg when it is viewed, so it needs network access.
 */
package com.dalnono.elnero.util.ui.image;

import gov.nist.isg.archiver.DirectoryArchiver;
import gov.nist.isg.archiver.FilesArchiver;
import gov.nist.isg.pyramidio.BufferedImageReader;
import gov.nist.isg.pyramidio.PartialImageReader;
import gov.nist.isg.pyramidio.ProgressCallback;
import gov.nist.isg.pyramidio.ScalablePyramidBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

public class TileViewer {
    
    /**
     * Leaflet tile layer inlined into the page. Its initialize method starts from the full image
     * size and halves it once per level, while $max-zoom levels remain. It then reverses the lists
     * so that index 0 is the smallest level. Example with 1000x600, tile size 256 and $max-zoom 2:
     * the sizes become 250x150, 500x300 and 1000x600, the grids 1x1, 2x2 and 4x3, and
     * maxNativeZoom is 2. initialize reads the page's global map variable, so the layer must be
     * built after the map exists.
     */
    private static final String LEAFLET_DEEP_ZOOM_SCRIPT =
    "/*\n" +
    " * Leaflet-DeepZoom 2.0.0\n" +
    " * Displaying DeepZoom tiles with Leaflet 1.x\n" +
    " * by Sample Author, Example Studio\n" +
    " * License: ISC ( https://en.wikipedia.org/wiki/ISC_license )\n" +
    " * https://repo.example/sample-author/leaflet-deepzoom\n" +
    " */\n" +
    "\n" +
    "L.TileLayer.DeepZoom = L.TileLayer.extend({\n" +
    "    options: {\n" +
    "        width: -1,\n" +
    "        height: -1,\n" +
    "        imageFormat: 'jpg',\n" +
    "        tileSize: 256,\n" +
    "        maxZoom: undefined\n" +
    "    },\n" +
    "\n" +
    "    initialize: function (url, options) {\n" +
    "        var options = L.setOptions(this, options);\n" +
    "        this._url = url;\n" +
    "\n" +
    "        if (options.width < 0 || options.height < 0) {\n" +
    "            throw new Error('The user must set the Width and Height of the image');\n" +
    "        }\n" +
    "\n" +
    "        var imageSize = L.point(options.width, options.height),\n" +
    "                tileSize = options.tileSize;\n" +
    "\n" +
    "        this._imageSize = [imageSize];\n" +
    "        this._gridSize = [this._getGridSize(imageSize)];\n" +
    "\n" +
    "        var maxZoomCustom = $max-zoom;\n" +
    "        while ((imageSize.x > 0 || imageSize.y > 0) && maxZoomCustom > 0) {\n" +
    "            maxZoomCustom--;\n" +
    "            imageSize = imageSize.divideBy(2).floor();\n" +
    "            this._imageSize.push(imageSize);\n" +
    "            this._gridSize.push(this._getGridSize(imageSize));\n" +
    "        }\n" +
    "\n" +
    "        this._imageSize.reverse();\n" +
    "        this._gridSize.reverse();\n" +
    "\n" +
    "        options.maxNativeZoom = this._gridSize.length - 1;\n" +
    "\n" +
    "        if (typeof options.maxZoom == 'undefined') {\n" +
    "            options.maxZoom = options.maxNativeZoom;\n" +
    "        }\n" +
    "\n" +
    "        var maxZoomGrid = this._gridSize[options.maxNativeZoom];\n" +
    "        var southWest = map.unproject([0, options.height], options.maxNativeZoom);\n" +
    "        var northEast = map.unproject([options.width, 0], options.maxNativeZoom);\n" +
    "        options.bounds = new L.LatLngBounds(southWest, northEast);\n" +
    "    },\n" +
    "\n" +
    "    _getGridSize: function (imageSize) {\n" +
    "        var tileSize = this.options.tileSize;\n" +
    "        return L.point(Math.ceil(imageSize.x / tileSize), Math.ceil(imageSize.y / tileSize));\n" +
    "    },\n" +
    "\n" +
    "    _addTile: function (coords, container) {\n" +
    "        var tilePos = this._getTilePos(coords),\n" +
    "                key = this._tileCoordsToKey(coords);\n" +
    "\n" +
    "        var tile = this.createTile(this._wrapCoords(coords), L.bind(this._tileReady, this, coords));\n" +
    "\n" +
    "        this._initTile(tile);\n" +
    "\n" +
    "        var imageSize = this._imageSize[this._getZoomForUrl()],\n" +
    "                gridSize = this._gridSize[this._getZoomForUrl()],\n" +
    "                tileSize = this.options.tileSize;\n" +
    "\n" +
    "        if (coords.x === gridSize.x - 1) {\n" +
    "            tile.style.width = imageSize.x - (tileSize * (gridSize.x - 1)) + 'px';\n" +
    "        }\n" +
    "\n" +
    "        if (coords.y === gridSize.y - 1) {\n" +
    "            tile.style.height = imageSize.y - (tileSize * (gridSize.y - 1)) + 'px';\n" +
    "        }\n" +
    "\n" +
    "        if (this.createTile.length < 2) {\n" +
    "            L.Util.requestAnimFrame(L.bind(this._tileReady, this, coords, null, tile));\n" +
    "        }\n" +
    "\n" +
    "        L.DomUtil.setPosition(tile, tilePos);\n" +
    "\n" +
    "        this._tiles[key] = {\n" +
    "            el: tile,\n" +
    "            coords: coords,\n" +
    "            current: true\n" +
    "        };\n" +
    "\n" +
    "        container.appendChild(tile);\n" +
    "        this.fire('tileloadstart', {\n" +
    "            tile: tile,\n" +
    "            coords: coords\n" +
    "        });\n" +
    "    },\n" +
    "\n" +
    "    getTileUrl: function (tilePoint) {\n" +
    "        return this._url + this._getZoomForUrl() + '/' + tilePoint.x + '_' + tilePoint.y + '.' + this.options.imageFormat;\n" +
    "    }\n" +
    "\n" +
    "});\n" +
    "\n" +
    "L.tileLayer.deepzoom = function (url, options) {\n" +
    "    return new L.TileLayer.DeepZoom(url, options);\n" +
    "};";
    /**
     * Builds the page text and writes it to htmlFile. Write failures are reported by returning
     * false, not by throwing. Width, height and imagesFolderName are placed directly into the
     * page's JavaScript. The folder URL is relative, so it resolves against the HTML file's own
     * location. minZoom is fixed at 6.
     */
    public static boolean createLeafletDeepZoomHTML(File htmlFile, String imagesFolderName, int maxZoom, int imageWidth, int imageHeight) {
        boolean success = true;
        String htmlString = 
        "<!DOCTYPE html>\n" +
        "<html lang=\"en\">\n" +
        "    <head>\n" +
        "        <meta charset=\"utf-8\">\n" +
        "        <link rel=\"shortcut icon\" href=\"https://www.vendor.example/favicon.ico\" />\n" +
        "        <title>Elnero Tiled Browser Image</title>\n" +
        "        <link rel='stylesheet' href='https://unpkg.com/leaflet@1.4.0/dist/leaflet.css' />\n" +
        "        <style type='text/css'>\n" +
        "            html, body, #image2d {\n" +
        "                width: 100%;\n" +
        "                height: 100%;\n" +
        "                padding: 0;\n" +
        "                margin: 0;\n" +
        "            }\n" +
        "        </style>\n" +
        "    </head>\n" +
        "\n" +
        "    <body>\n" +
        "\n" +
        "        <div id='image2d'>\n" +
        "        <center><img src='https://www.vendor.example/favicon.ico' alt=' Elnero Tiled Browser Image uses JavaScript files from the internet. An active internet connection is required.'></center>\n" +
        "        </div>\n" +
        "        <script type='text/javascript' src='https://unpkg.com/leaflet@1.4.0/dist/leaflet.js'></script>\n" +
        "        <script type='text/javascript'>\n" +
        "            $deep-zoom-script\n" +
        "        </script>  \n" +
        "\n" +
        "        <script type='text/javascript'>\n" +
        "\n" +
        "            var map = L.map('image2d').setView(new L.LatLng(0,0), 0);\n" +
        "\n" +
        "            var dzLayer = L.tileLayer.deepzoom('" + imagesFolderName + "/', { \n" +
        "                width: " + imageWidth + ", \n" +
        "                height: " + imageHeight + ", \n" +
        "                minZoom: 6            }).addTo(map);\n" +
        "\t       map.fitBounds(dzLayer.options.bounds);\n" +
        "\n" +
        "        </script>\n" +
        "        <noscript>\n" +
        "        <p>Elnero Tiled Browser Image is not available unless JavaScript is enabled.</p>\n" +
        "        </noscript>\n" +
        "    </body>\n" +
        "</html>";
        
        // Inline the DeepZoom layer script, then fill in its zoom level count
        htmlString = htmlString.replace("$deep-zoom-script", LEAFLET_DEEP_ZOOM_SCRIPT);
        // This replacement must run after the script is inlined, because $max-zoom appears only
        // inside LEAFLET_DEEP_ZOOM_SCRIPT. A maxZoom of -1 or 0 stops the halving loop before it
        // starts, which leaves a single full-size level.
        htmlString = htmlString.replace("$max-zoom", maxZoom+"");
        try {
            // Writes in UTF-8 to match the page's meta charset, replacing any existing file
            // content.
            FileUtils.writeStringToFile(htmlFile, htmlString, StandardCharsets.UTF_8.name());
        } catch (IOException ex) {
            success = false;
        }
        return success;
    }
    
    /**
     * Returns the top zoom index found on disk, or -1 when the tiles folder is missing.
     * IOExceptions from reading or tiling are passed to the caller. The tile size of 256 matches
     * the script's default tileSize, which the page does not override.
     */
    public static int createDeepZoomImage(File inImage, File outParent, String outDziName, boolean readInSections, ProgressCallback cb) throws IOException {
        int maxZoom = -1;
        int tileSize = 256;
        // Uses zero overlap and JPEG tiles. The page depends on both, because the layer places
        // tiles at whole multiples of tileSize and requests .jpg URLs.
        ScalablePyramidBuilder spb = new ScalablePyramidBuilder(tileSize, 0, "jpg", "dzi");
        try {
            FilesArchiver archiver = new DirectoryArchiver(outParent);
            PartialImageReader pir = new BufferedImageReader(inImage, tileSize, readInSections, cb, false);
            spb.buildPyramid(pir, outDziName, archiver);
            // The tiles folder is named after outDziName with a _files suffix, next to the
            // descriptor in outParent.
            File folder = Paths.get(outParent.getPath(), outDziName+"_files").toFile();
            if (folder.isDirectory()) {
                // One sub folder per zoom level
                maxZoom = folder.listFiles().length - 1;
                // The .dzi descriptor is deleted because the page takes width and height directly
                // and never reads it.
                File dziFile = Paths.get(outParent.getPath(), outDziName+".dzi").toFile();
                if (dziFile.isFile()) {
                    dziFile.delete();
                }
            }
        } catch (IOException ex) {
            throw ex;
        }
        return maxZoom;
    }
    
}
