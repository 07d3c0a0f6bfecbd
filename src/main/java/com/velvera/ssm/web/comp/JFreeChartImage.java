/*
 * Wicket image whose resource renders the chart model to PNG at the width and height given at
 * construction, each time the browser asks for it. The same numbers go into the img tag's width
 * and height attributes, so drawn and displayed sizes match. NonCachingImage adds a changing URL
 * parameter, so the browser fetches a fresh chart instead of reusing an old one.
 */
package com.velvera.ssm.web.comp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.image.NonCachingImage;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.resource.DynamicImageResource;
import org.jfree.chart.JFreeChart;

/**
 * An image drawn from the chart of its model, each time it is requested.
 */
public class JFreeChartImage extends NonCachingImage {

    private static final long serialVersionUID = 1L;

    private final int mWidth;
    private final int mHeight;

    public JFreeChartImage(String aId, IModel<JFreeChart> aChartModel, String aTitle, int aWidth, int aHeight) {
        super(aId, aChartModel);
        mWidth = aWidth;
        mHeight = aHeight;
        add(AttributeModifier.replace("title", aTitle));
        add(AttributeModifier.replace("width", String.valueOf(aWidth)));
        add(AttributeModifier.replace("height", String.valueOf(aHeight)));
    }

    @Override
    protected DynamicImageResource getImageResource() {
        return new DynamicImageResource("png") {
            private static final long serialVersionUID = 1L;

            @Override
            protected byte[] getImageData(Attributes aAttributes) {
                // Read at request time, so changes to the chart model show up on the next fetch.
                JFreeChart chart = (JFreeChart) getDefaultModelObject();
                // The pixel size is fixed by the constructor; for example, 400 and 300 always give
                // a 400x300 bitmap, whatever the page layout.
                BufferedImage image = chart.createBufferedImage(mWidth, mHeight);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(image, "png", out);
                } catch (IOException e) {
                    // getImageData cannot declare IOException, so the error is wrapped in an
                    // unchecked exception.
                    throw new IllegalStateException(e);
                }
                return out.toByteArray();
            }
        };
    }
}
