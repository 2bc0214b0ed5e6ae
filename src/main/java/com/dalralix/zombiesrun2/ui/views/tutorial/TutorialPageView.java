/*
 * Builds one tutorial page in code as a RelativeLayout from a Page and its Style. The page
 * constructor always adds a caption TextView at the bottom. For FIXED_POSITION pages it first adds
 * a full-size background image and afterwards an AdjustableFrameLayout content area above the
 * caption. That area holds the page image, anchored annotation labels and a vertical list of
 * image-and-text items, and the caption is then made fully transparent. Both styled constructors
 * end in updateStyle, which sets the page's background colour and fills its parent. Children are
 * added in drawing order, so later ones paint over earlier ones.
 */
package com.dalralix.zombiesrun2.ui.views.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalralix.zombiesrun2.data.tutorial.Annotation;
import com.dalralix.zombiesrun2.data.tutorial.Page;
import com.dalralix.zombiesrun2.data.tutorial.Style;

/**
 * This view is a container for a tutorial page.
 *
 * It consists of up to three main areas:
 * - A full-bleed background image.
 * - A "content" area that contains an image, annotations
 *   and stacked items.
 * - A "caption" area that contains text that appears beneath
 *   the content area.
 *
 * The background image and the content area are only loaded
 * for fixed-position pages.
 *
 */
public class TutorialPageView extends RelativeLayout
{
    /**
     * SCROLLING pages get only the caption, while FIXED_POSITION pages also get the background
     * image and the content area.
     */
    public enum ContentType
    {
        SCROLLING,
        FIXED_POSITION
    }

    /**
     * Adds no children and applies no style.
     */
    public TutorialPageView(Context context)
    {
        super(context);
    }

    // Constructor for a page of the given content type.
    public TutorialPageView(Context context, Page pageSpec, ContentType type)
    {
        super(context);

        // Added first, the background is the lowest child, so the caption and content area draw
        // over it.
        if (type == ContentType.FIXED_POSITION)
        {
            loadBackgroundImage(context, pageSpec);
        }

        View captionView = loadCaption(context,  pageSpec);

        // The content area is placed ABOVE the caption by its id, so the caption has to exist
        // first. Alpha 0 hides the caption but keeps the space it takes in layout.
        if (type == ContentType.FIXED_POSITION)
        {
            loadContentContainer(context, pageSpec, captionView);
            captionView.setAlpha(0.0f);
        }

        Style style = pageSpec.getStyle();

        updateStyle(context, style);
    }


    // Two-parameter constructor for scrolling view.
    public TutorialPageView(Context context, Style style)
    {
        super(context);
        updateStyle(context, style);
    }

    /**
     * Returns null and adds nothing when the page has no background bitmap. CENTER_CROP fills the
     * whole page while keeping the aspect ratio, cropping any overflow.
     */
    private View loadBackgroundImage(Context context, Page pageSpec)
    {
        ImageView backgroundImageView = null;

        Bitmap backgroundImage = pageSpec.getBackgroundImage();
        if (backgroundImage != null)
        {
            backgroundImageView = new ImageView(context);
            backgroundImageView.setImageBitmap(backgroundImage);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
            backgroundImageView.setLayoutParams(params);
            backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            addView(backgroundImageView);
        }

        return backgroundImageView;
    }


    private View loadCaption(Context context, Page pageSpec)
    {
        TextView captionView = new TextView(context);
        String captionText = pageSpec.getCaption();
        captionView.setText(captionText);

        Style style = pageSpec.getStyle();
        float textSize = style.getCaptionSize();
        // setPadding takes pixels, while setTextSize(float) takes scaled pixels, so the 20 here is
        // raw pixels.
        int padding = 20;

        captionView.setTextSize(textSize);
        captionView.setTypeface(style.getCaptionTypeface());
        captionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        captionView.setTextColor(style.getTextColor());
        // Equal minimum and maximum line counts hold the caption at three lines' height, so the
        // content area above it keeps the same height whatever the text length.
        captionView.setMaxLines(3);
        captionView.setMinLines(3);
        captionView.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        captionView.setLayoutParams(params);
        // This id is what the content area's ABOVE rule refers to. The ids 1 to 3 reused in
        // loadStackedItems live in other RelativeLayouts, and rules only resolve among siblings.
        captionView.setId(3);

        addView(captionView);

        return captionView;
    }


    private AdjustableFrameLayout loadContentContainer(Context context, Page pageSpec, View captionView)
    {
        Style style = pageSpec.getStyle();
        boolean needsMargin = style.getImageNeedsMargin();
        int margin = needsMargin ? 20 : 0;

        AdjustableFrameLayout contentContainerView = new AdjustableFrameLayout(context);
        // The width is a fixed 768 pixels. The height of 0 is replaced by the space between the
        // parent's top and the caption, because both vertical edges are constrained.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(768, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (captionView != null)
        {
            params.addRule(RelativeLayout.ABOVE, captionView.getId());
        }
        else
        {
            // Without a caption, the content area runs down to the parent's bottom.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        // The style decides between a 20-pixel margin on every side and none.
        params.setMargins(margin, margin, margin, margin);

        contentContainerView.setLayoutParams(params);
        contentContainerView.setBackgroundColor(Color.BLACK);

        // Order matters: loadImage sets the content size that onLayout later scales offsets by,
        // and annotations and stacked items are added after the image so they draw on top. Without
        // an image, the content size stays 0.
        loadImage(context, contentContainerView, pageSpec);
        loadAnnotations(context, contentContainerView, pageSpec);
        loadStackedItems(context, contentContainerView, pageSpec);

        addView(contentContainerView);

        return contentContainerView;
    }


    private void loadImage(Context context, AdjustableFrameLayout parentView, Page pageSpec)
    {
        Bitmap imageToUse = pageSpec.getImage();
        if (imageToUse == null)
        {
            // The fallback bitmap is used only when the page has no image of its own.
            imageToUse = pageSpec.getFallbackImage();
        }

        if (imageToUse != null)
        {
            Style style = pageSpec.getStyle();
            boolean isEdgeToEdge = style.isImageEdgeToEdge();
            // An edge-to-edge image gets a 3000-pixel-tall view, centered by the gravity below,
            // instead of one matching the frame, so FIT_CENTER is bounded by the frame's width
            // rather than its height.
            int imageViewHeight = isEdgeToEdge == true ? 3000 : FrameLayout.LayoutParams.MATCH_PARENT;

            Log.i("TutorialPageView", "image is edge to edge? " + isEdgeToEdge);
            Log.i("TutorialPageView", "Image View Height: " + imageViewHeight);

            // The content size is the bitmap's pixel size, so annotation offsets are in bitmap
            // pixels and are scaled by frame size over bitmap size in onLayout.
            parentView.setContentWidth(imageToUse.getWidth());
            parentView.setContentHeight(imageToUse.getHeight());

            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(imageToUse);
            // These are plain FrameLayout params, so AdjustableFrameLayout leaves this view where
            // FrameLayout put it.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                imageViewHeight);

            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(android.R.color.holo_red_light);
            parentView.addView(imageView);
        }
    }


    private void loadAnnotations(Context context, AdjustableFrameLayout parentView, Page pageSpec)
    {
        Annotation[] annotations = pageSpec.getAnnotations();
        // A null array adds no labels.
        if (annotations != null)
        {
            Style style = pageSpec.getStyle();
            for (Annotation annotationSpec : annotations)
            {
                TextView label = new TextView(context);
                String labelText = annotationSpec.getText();
                label.setText(labelText);

                AdjustableFrameLayout.LayoutParams params = new AdjustableFrameLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                                );

                String anchorString = annotationSpec.getAnchor();
                // The anchor text has the form vertical-horizontal, e.g. "bottom-right" gives
                // BOTTOM and RIGHT. A part that matches none of the cases leaves that side null,
                // which onLayout treats as top or left.
                if (anchorString.startsWith("top-"))
                {
                    params.anchor.vertical = AdjustableFrameLayout.LayoutParams.Anchor.VerticalPosition.TOP;
                }
                else if (anchorString.startsWith("bottom-"))
                {
                    params.anchor.vertical = AdjustableFrameLayout.LayoutParams.Anchor.VerticalPosition.BOTTOM;
                }
                else if (anchorString.startsWith("center-"))
                {
                    params.anchor.vertical = AdjustableFrameLayout.LayoutParams.Anchor.VerticalPosition.CENTER;
                }

                if (anchorString.endsWith("-left"))
                {
                    params.anchor.horizontal = AdjustableFrameLayout.LayoutParams.Anchor.HorizontalPosition.LEFT;
                }
                else if (anchorString.endsWith("-right"))
                {
                    params.anchor.horizontal = AdjustableFrameLayout.LayoutParams.Anchor.HorizontalPosition.RIGHT;
                }
                else if (anchorString.endsWith("-center"))
                {
                    params.anchor.horizontal = AdjustableFrameLayout.LayoutParams.Anchor.HorizontalPosition.CENTER;
                }

                Annotation.Offset offset = annotationSpec.getOffsetFromCenter();
                if (offset != null)
                {
                    params.offset.horizontal = offset.x * offset.scale;
                    params.offset.vertical = offset.y * offset.scale;
                }

                // The nested AdjustableFrameLayout params are what make onLayout move this label
                // to its anchor.
                label.setLayoutParams(params);
                label.setTypeface(style.getCaptionTypeface());
                label.setTextColor(style.getTextColor());

                parentView.addView(label);
            }
        }
    }

    private void loadStackedItems(Context context, AdjustableFrameLayout parentView, Page pageSpec)
    {
        Page.StackedItem[] stackedItems = pageSpec.getStackedItems();
        if (stackedItems != null)
        {
            Style style = pageSpec.getStyle();

            // The stacked items sit in one vertical LinearLayout centered with plain FrameLayout
            // params, so onLayout does not move it.
            LinearLayout layoutForStackedViews = new LinearLayout(context);
            layoutForStackedViews.setOrientation(LinearLayout.VERTICAL);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutForStackedViews.setLayoutParams(layoutParams);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            float densityAdjustment = dm.density;
            float baseWidth = 320f;
            float baseHeight = 560f;
            // The screen is measured in dp against a 320x560 dp base. E.g. 1080x1920 px at density
            // 2 gives 1.6875 and about 1.714, and the smaller is clamped to 1.0. Only smaller
            // screens shrink the items.
            float widthScale = (float)dm.widthPixels / densityAdjustment / baseWidth;
            float heightScale = (float)dm.heightPixels / densityAdjustment / baseHeight;
            float scalingFactor = Math.min(heightScale, widthScale);
            scalingFactor = Math.min(1.0f, scalingFactor);

            // round the image scale to a multiple of 1/8
            float startingPoint = scalingFactor * densityAdjustment / 2.0f;
            int stepsPerCycle = 8;
            float roundedStartingPoint = Math.max(Math.round(stepsPerCycle * startingPoint), 1.0f) / stepsPerCycle;

            float numberFixingScalingFactor = roundedStartingPoint != 0.0f ? roundedStartingPoint : 0.125f;

            // The title width is 170 dp scaled, e.g. 340 pixels at density 2 with factor 1.0.
            int labelWidth = (int)(170f * densityAdjustment * scalingFactor);

            for (Page.StackedItem stackedItemSpec : stackedItems)
            {
                RelativeLayout itemContainerView = new RelativeLayout(context);
                ImageView imageView = new ImageView(context);
                // The bitmap is read before the scaled size below, which calls getWidth and
                // getHeight on it.
                Bitmap image = stackedItemSpec.getImage(pageSpec);
                imageView.setImageBitmap(image);
                final int imageViewId = 1;
                imageView.setId(imageViewId);

                // Bitmap pixels are multiplied by the rounded factor: a 200x200 bitmap stays
                // 200x200 at 1.0 and becomes 125x125 at 0.625.
                int scaledImageWidth  = (int)(image.getWidth()  * numberFixingScalingFactor);
                int scaledImageHeight = (int)(image.getHeight() * numberFixingScalingFactor);

                RelativeLayout labelContainerView = new RelativeLayout(context);

                TextView titleView = new TextView(context);
                titleView.setText(stackedItemSpec.getTitle());
                titleView.setTextColor(stackedItemSpec.getColor());
                titleView.setTypeface(style.getCaptionTypeface());
                float baseTextSize = 20.0f;
                // Text sizes are scaled pixels: 20 for the title and 16 for the detail, each
                // multiplied by the unrounded scaling factor.
                float textSize = baseTextSize * scalingFactor;
                titleView.setTextSize(textSize);
                final int titleViewId = 2;
                titleView.setId(titleViewId);

                TextView detailTextView = new TextView(context);
                detailTextView.setText(stackedItemSpec.getDetail());
                detailTextView.setTextColor(style.getTextColor());
                detailTextView.setTypeface(style.getCaptionTypeface());
                baseTextSize = 16.0f;
                textSize = baseTextSize * scalingFactor;
                detailTextView.setTextSize(textSize);
                final int detailViewId = 3;
                detailTextView.setId(detailViewId);

                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        scaledImageWidth,
                        scaledImageHeight
                );

                imageView.setLayoutParams(imageParams);

                float baseSpacing  = 20f;
                // The spacing shrinks by the square of the factor: 0.8 gives 20 × 0.64 = 12.8,
                // truncated to 12 pixels.
                int scaledSpacing = (int)(baseSpacing * scalingFactor * scalingFactor);

                RelativeLayout.LayoutParams labelContainerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                // The label block sits to the right of the image, separated by the spacing and
                // centered vertically in the item.
                labelContainerParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                labelContainerParams.setMargins(scaledSpacing, 0, 0, 0);
                labelContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);

                labelContainerView.setLayoutParams(labelContainerParams);

                RelativeLayout.LayoutParams titleLabelParams = new RelativeLayout.LayoutParams(
                        labelWidth,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                titleLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                titleView.setLayoutParams(titleLabelParams);

                RelativeLayout.LayoutParams detailLabelParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                // The detail sits under the title and shares its left and right edges, so it wraps
                // at the title's fixed width.
                detailLabelParams.addRule(RelativeLayout.BELOW, titleView.getId());
                detailLabelParams.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
                detailLabelParams.addRule(RelativeLayout.ALIGN_RIGHT, titleView.getId());
                detailTextView.setLayoutParams(detailLabelParams);

                LinearLayout.LayoutParams itemContainerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Half the spacing is used on the left, and full spacing above and below separates
                // consecutive items.
                itemContainerParams.setMargins(scaledSpacing / 2, scaledSpacing, 0, scaledSpacing);
                itemContainerView.setLayoutParams(itemContainerParams);

                labelContainerView.addView(titleView);
                labelContainerView.addView(detailTextView);

                itemContainerView.addView(imageView);
                itemContainerView.addView(labelContainerView);
                layoutForStackedViews.addView(itemContainerView);
            }

            parentView.addView(layoutForStackedViews);
        }
    }


    private void updateStyle(Context context, Style style)
    {
        // Besides the background colour, updateStyle gives this page MATCH_PARENT params. A parent
        // that later calls addView without its own params uses these.
        int backgroundColor = style.getBackgroundColor();
        setBackgroundColor(backgroundColor);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    }
}
