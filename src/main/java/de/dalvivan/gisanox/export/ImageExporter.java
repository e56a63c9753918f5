/*
 * Renders a topography and a list of data grids into one PNG file. export first paints every cell
 * as land or water, then draws one overlay per data grid that colors each non-negative cell,
 * rotates the result by three quarter turns and writes it. Pixel x is the latitude index and pixel
 * y the longitude index throughout.
 */
package de.dalvivan.gisanox.export;

import de.dalvivan.gisanox.topography.Topography;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

public class ImageExporter {

    public static final String EXTENSION = ".png";

    private static final Color LAND_COLOR = new Color(50, 200, 50);
    private static final Color WATER_COLOR = new Color(0, 100, 255);
    /**
     * Both default colors are translucent, so overlapping data areas and the map beneath them stay
     * visible through each other.
     */
    private static final Color[] DEFAULT_COLORS = new Color[]{new Color(255, 0, 0, 200), new Color(0, 0, 0, 100)};

    private Topography topography;
    private Color[] colors;

    public ImageExporter(Topography topography) {
        this.topography = topography;
        this.colors = DEFAULT_COLORS;
    }

    /**
     * The given array replaces the defaults and must hold at least one color, because export picks
     * colors by index modulo its length.
     */
    public ImageExporter(Topography topography, Color[] colors) {
        this(topography);
        this.colors = colors;
    }

    public void export(Path destination, List<double[][]> dataAreas) {
        BufferedImage composite = new BufferedImage(topography.getLatSize(), topography.getLonSize(), BufferedImage.TYPE_INT_ARGB);
        BufferedImage topographyImage = getTopographyImage();

        Graphics graphics = composite.getGraphics();
        graphics.drawImage(topographyImage, 0, 0, null);

        // Colors cycle through the array: with the two defaults, areas 0, 1 and 2 get red, black
        // and red again. Uncovered pixels of an overlay stay fully transparent, so lower layers
        // show through.
        for(int i = 0; i < dataAreas.size(); i++) {
            BufferedImage dataImage = getDataImage(colors[i % colors.length], dataAreas.get(i));
            graphics.drawImage(dataImage, 0, 0, null);
        }

        // The rotation is anchored at (latSize / 2, latSize / 2) with integer division, e.g. a
        // latitude axis of 101 cells turns about (50, 50).
        AffineTransformOp op = new AffineTransformOp(AffineTransform.getQuadrantRotateInstance(3, topography.getLatSize() / 2, topography.getLatSize() / 2), AffineTransformOp.TYPE_BICUBIC);
        composite = op.filter(composite, null);

        try {
            ImageIO.write(composite, "png", destination.toFile());
        } catch(IOException e) {
            throw new UncheckedIOException("Output image could not be written.", e);
        }
    }

    private BufferedImage getDataImage(Color color, double[][] data) {
        BufferedImage dataImage = new BufferedImage(topography.getLatSize(), topography.getLonSize(), BufferedImage.TYPE_INT_ARGB);

        for(int latIx = 0; latIx < topography.getLatSize(); latIx++) {
            for(int lonIx = 0; lonIx < topography.getLonSize(); lonIx++) {
                if(data[latIx][lonIx] >= 0) {
                    dataImage.setRGB(latIx, lonIx, color.getRGB());
                }
            }
        }
        return dataImage;
    }

    private BufferedImage getTopographyImage() {
        BufferedImage map = new BufferedImage(topography.getLatSize(), topography.getLonSize(), BufferedImage.TYPE_INT_ARGB);
        for(int latIx = 0; latIx < topography.getLatSize(); latIx++) {
            for(int lonIx = 0; lonIx < topography.getLonSize(); lonIx++) {
                if(topography.isWater(latIx, lonIx)) {
                    map.setRGB(latIx, lonIx, WATER_COLOR.getRGB());
                } else {
                    map.setRGB(latIx, lonIx, LAND_COLOR.getRGB());
                }
            }
        }
        return map;
    }
}
