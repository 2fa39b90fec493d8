/*
 * Writes a deep-zoom tile pyramid of an image to disk, plus an HTML page that shows those tiles
 * with Leaflet. createDeepZoomImage builds 256-pixel JPEG tiles under outDziName + "_files" and
 * returns the highest zoom level, counted from that folder's entries. createLeafletDeepZoomHTML
 * takes that level, the tile folder name and the image size. It fills them into a page template
 * that embeds the tile-layer script held in LEAFLET_DEEP_ZOOM_SCRIPT. The two methods do not call
 * each other; the caller must pass the returned zoom into the HTML call.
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
import java.nio.charset.Charset;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;

/**
 * Generate files for viewing a tile image.
 */
public class TileViewer {

    /**
     * JavaScript tile layer pasted verbatim into each page; it holds a $max-zoom placeholder that
     * createLeafletDeepZoomHTML replaces with a number.
     */
    private static final String LEAFLET_DEEP_ZOOM_SCRIPT;

    static {
        // The script halves the image size up to $max-zoom times, e.g. 1000x600 with 10 gives 11
        // sizes down to 0x0. It reverses the list so the last index is the full-size image,
        // requested as the highest level folder. It trims edge tiles to the leftover pixels, e.g.
        // width 1000 with tile 256 gives 4 columns and a last one of 232px. Its initialize uses
        // the global map, so the page must create map before calling L.tileLayer.deepzoom.
        LEAFLET_DEEP_ZOOM_SCRIPT = "/*\n"
                + " * Leaflet-DeepZoom 2.0.0\n"
                + " * Displaying DeepZoom tiles with Leaflet 1.x\n"
                + " * by Sam Porter, Example Works\n"
                + " * License: ISC ( https://en.wikipedia.org/wiki/ISC_license )\n"
                + " * https://code.example/leaflet-deepzoom\n"
                + " */\n"
                + "\n"
                + "L.TileLayer.DeepZoom = L.TileLayer.extend({\n"
                + "    options: {\n"
                + "        width: -1,\n"
                + "        height: -1,\n"
                + "        imageFormat: 'jpg',\n"
                + "        tileSize: 256,\n"
                + "        maxZoom: undefined\n"
                + "    },\n"
                + "\n"
                + "    initialize: function (url, options) {\n"
                + "        var options = L.setOptions(this, options);\n"
                + "        this._url = url;\n"
                + "\n"
                //user must set the width and height or LT probably will not work
                + "        if (options.width < 0 || options.height < 0) {\n"
                + "            throw new Error('The user must set the Width and Height of the image');\n"
                + "        }\n"
                + "\n"
                + "        var imageSize = L.point(options.width, options.height),\n"
                + "                tileSize = options.tileSize;\n"
                + "\n"
                + "        this._imageSize = [imageSize];\n"
                + "        this._gridSize = [this._getGridSize(imageSize)];\n"
                + "\n"
                + "        var maxZoomCustom = $max-zoom;\n"
                + "        while ((imageSize.x > 0 || imageSize.y > 0) && maxZoomCustom > 0) {\n"
                + "            maxZoomCustom--;\n"
                + "            imageSize = imageSize.divideBy(2).floor();\n"
                + "            this._imageSize.push(imageSize);\n"
                + "            this._gridSize.push(this._getGridSize(imageSize));\n"
                + "        }\n"
                + "\n"
                + "        this._imageSize.reverse();\n"
                + "        this._gridSize.reverse();\n"
                + "\n"
                + "        options.maxNativeZoom = this._gridSize.length - 1;\n"
                + "\n"
                + "        if (typeof options.maxZoom == 'undefined') {\n"
                + "            options.maxZoom = options.maxNativeZoom;\n"
                + "        }\n"
                + "\n"
                + "        var maxZoomGrid = this._gridSize[options.maxNativeZoom];\n"
                + "        var southWest = map.unproject([0, options.height], options.maxNativeZoom);\n"
                + "        var northEast = map.unproject([options.width, 0], options.maxNativeZoom);\n"
                + "        options.bounds = new L.LatLngBounds(southWest, northEast);\n"
                + "    },\n"
                + "\n"
                + "    _getGridSize: function (imageSize) {\n"
                + "        var tileSize = this.options.tileSize;\n"
                + "        return L.point(Math.ceil(imageSize.x / tileSize), Math.ceil(imageSize.y / tileSize));\n"
                + "    },\n"
                + "\n"
                + "    _addTile: function (coords, container) {\n"
                + "        var tilePos = this._getTilePos(coords),\n"
                + "                key = this._tileCoordsToKey(coords);\n"
                + "\n"
                + "        var tile = this.createTile(this._wrapCoords(coords), L.bind(this._tileReady, this, coords));\n"
                + "\n"
                + "        this._initTile(tile);\n"
                + "\n"
                + "        var imageSize = this._imageSize[this._getZoomForUrl()],\n"
                + "                gridSize = this._gridSize[this._getZoomForUrl()],\n"
                + "                tileSize = this.options.tileSize;\n"
                + "\n"
                + "        if (coords.x === gridSize.x - 1) {\n"
                + "            tile.style.width = imageSize.x - (tileSize * (gridSize.x - 1)) + 'px';\n"
                + "        }\n"
                + "\n"
                + "        if (coords.y === gridSize.y - 1) {\n"
                + "            tile.style.height = imageSize.y - (tileSize * (gridSize.y - 1)) + 'px';\n"
                + "        }\n"
                + "\n"
                + "        if (this.createTile.length < 2) {\n"
                + "            L.Util.requestAnimFrame(L.bind(this._tileReady, this, coords, null, tile));\n"
                + "        }\n"
                + "\n"
                + "        L.DomUtil.setPosition(tile, tilePos);\n"
                + "\n"
                + "        this._tiles[key] = {\n"
                + "            el: tile,\n"
                + "            coords: coords,\n"
                + "            current: true\n"
                + "        };\n"
                + "\n"
                + "        container.appendChild(tile);\n"
                + "        this.fire('tileloadstart', {\n"
                + "            tile: tile,\n"
                + "            coords: coords\n"
                + "        });\n"
                + "    },\n"
                + "\n"
                + "    getTileUrl: function (tilePoint) {\n"
                + "        return this._url + this._getZoomForUrl() + '/' + tilePoint.x + '_' + tilePoint.y + '.' + this.options.imageFormat;\n"
                + "    }\n"
                + "\n"
                + "});\n"
                + "\n"
                + "L.tileLayer.deepzoom = function (url, options) {\n"
                + "    return new L.TileLayer.DeepZoom(url, options);\n"
                + "};";
    }

    /**
     * Create html file that will load the tile viewer
     *
     * @param htmlFile         The file to save the html contents to.
     * @param imagesFolderName The tiles folder name
     * @param maxZoom          The maximum zoom level
     * @param imageWidth       Original image width
     * @param imageHeight      Original image height
     * @return true if successful
     */
    public static boolean createLeafletDeepZoomHTML(File htmlFile, String imagesFolderName, int maxZoom, int imageWidth, int imageHeight) {
        // Stays true unless writing the file throws.
        boolean success = true;
        // Folder name, width and height are concatenated straight into the script. The tile URL
        // becomes imagesFolderName + "/" + level + "/" + x_y.jpg, so imagesFolderName must be the
        // folder holding the numbered level folders. minZoom is fixed at 6 here.
        String htmlString = "<!DOCTYPE html>\n"
                + "<html lang=\"en\">\n"
                + "    <head>\n"
                + "        <meta charset=\"utf-8\">\n"
                + "        <link rel=\"shortcut icon\" href=\"https://www.vendor.example/favicon.ico\" />\n"
                + "        <title>Elnero Tiled Browser Image</title>\n"
                + "        <link rel='stylesheet' href='https://unpkg.com/leaflet@1.4.0/dist/leaflet.css' />\n"
                + "        <style type='text/css'>\n"
                + "            html, body, #image2d {\n"
                + "                width: 100%;\n"
                + "                height: 100%;\n"
                + "                padding: 0;\n"
                + "                margin: 0;\n"
                + "            }\n"
                + "        </style>\n"
                + "    </head>\n"
                + "\n"
                + "    <body>\n"
                + "\n"
                + "        <div id='image2d'>\n"
                + "        <center><img src='https://www.vendor.example/favicon.ico' alt=' Elnero Tiled Browser Image uses JavaScript files from the internet. An active internet connection is required.'></center>\n"
                + "        </div>\n"
                + "        <script type='text/javascript' src='https://unpkg.com/leaflet@1.4.0/dist/leaflet.js'></script>\n"
                + "        <script type='text/javascript'>\n"
                + "            $deep-zoom-script\n"
                + "        </script>  \n"
                + "\n"
                + "        <script type='text/javascript'>\n"
                + "\n"
                + "            var map = L.map('image2d').setView(new L.LatLng(0,0), 0);\n"
                + "\n"
                + "            var dzLayer = L.tileLayer.deepzoom('" + imagesFolderName + "/', { \n"
                + "                width: " + imageWidth + ", \n"
                + "                height: " + imageHeight + ", \n"
                + "                minZoom: 6            }).addTo(map);\n"
                + "\t       map.fitBounds(dzLayer.options.bounds);\n"
                + "\n"
                + "        </script>\n"
                + "        <noscript>\n"
                + "        <p>Elnero Tiled Browser Image is not available unless JavaScript is enabled.</p>\n"
                + "        </noscript>\n"
                + "    </body>\n"
                + "</html>";
        // Must run before the $max-zoom replacement, because that placeholder exists only inside
        // the inserted script; the bare template has none.
        htmlString = htmlString.replace("$deep-zoom-script", LEAFLET_DEEP_ZOOM_SCRIPT);
        // Turns the int into text, e.g. 10 becomes "10", giving "var maxZoomCustom = 10;" in the
        // page.
        htmlString = htmlString.replace("$max-zoom", maxZoom + "");
        try {
            // The file is written in utf-8, matching the charset the page declares.
            FileUtils.writeStringToFile(htmlFile, htmlString, Charset.forName("UTF-8"));
        } catch (IOException ex) {
            // The exception is not rethrown; the caller learns of the failure only from the false
            // result.
            success = false;
        }
        return success;
    }

    /**
     * Create tiled image.
     *
     * @param inImage File to create a deep zoom image from.
     * @param outParent The parent directory of the output to produce (should
     * exist, not null)
     * @param outDziName The name (not path!) for the output image
     * @param readInSections Read the image in sections
     * @param cb Progress callback
     * @return the maximum zoom level
     * @throws IOException unable to create tiles
     */
    public static int createDeepZoomImage(File inImage, File outParent, String outDziName,
            boolean readInSections, ProgressCallback cb) throws IOException {
        // Returned unchanged when no tiles folder is found after building.
        int maxZoom = -1;
        // Matches the script's default tileSize of 256, which the page does not override, so tile
        // positions and edge trimming line up.
        int tileSize = 256;
        // The "jpg" format must match the script's default imageFormat, since getTileUrl always
        // asks for .jpg files.
        ScalablePyramidBuilder spb = new ScalablePyramidBuilder(tileSize, 0, "jpg", "dzi");
        try {
            // Tiles and the descriptor are written under outParent, which is expected to exist.
            FilesArchiver archiver = new DirectoryArchiver(outParent);
            // readInSections and the progress callback are passed straight to the reader.
            PartialImageReader pir = new BufferedImageReader(inImage, tileSize, readInSections, cb, false);
            spb.buildPyramid(pir, outDziName, archiver);

            // Level folders are expected under the output name plus "_files", e.g. outDziName
            // "scan" gives outParent/scan_files.
            File folder = Paths.get(outParent.getPath(), outDziName + "_files").toFile();
            if (folder.isDirectory()) {
                // Every entry in the folder counts as one zoom level numbered from 0, so 11
                // entries give a maximum level of 10.
                maxZoom = folder.listFiles().length - 1;
                // The .dzi descriptor is deleted because the page derives its levels from width,
                // height and maxZoom instead of reading it.
                File dziFile = Paths.get(outParent.getPath(), outDziName + ".dzi").toFile();
                if (dziFile.isFile()) {
                    dziFile.delete();
                }
            }
        } catch (IOException ex) {
            // Build and write failures reach the caller unchanged; no cleanup of partly written
            // tiles happens here.
            throw ex;
        }
        return maxZoom;
    }

}
