/*
 * Measures a string in a font through GlyphLayout and keeps its position rounded to whole pixels
 * so touch coordinates can be tested against the text. The hit test compares against yFromTop, not
 * y.
 */
package com.jalnetor.game;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.jalnetor.game.helper.GameHelper;

public class NanoGlyphLayout extends GlyphLayout {
    protected int x;
    protected int y;
    protected int yFromTop;

    public NanoGlyphLayout(BitmapFont font, CharSequence str, float x, float y, float yFromTop) {
        super(font, str);
        this.x = Math.round(x);
        this.y = Math.round(y);
        this.yFromTop = Math.round(yFromTop);
    }

    /**
     * Both edges are inclusive; for example text at x 100 with width 50 accepts touch x from 90 to
     * 160.
     */
    public boolean contains(int x, int y) {

        GameHelper.log("restorelayout x:" + x);
        GameHelper.log("restorelayout y:" + y);

        int roundedHeight = Math.round(this.height);
        int roundedWidth = Math.round(this.width);

        // hit box is the text bounds plus a 10 pixel margin on every side
        if (x >= this.x - 10 && x <= this.x + roundedWidth + 10 && y >= this.yFromTop - 10 && y <= this.yFromTop + roundedHeight + 10) {
            GameHelper.log("restorelayout contains true");
            return true;

        } else {
            GameHelper.log("restorelayout contains false");
            return false;
        }
    }
}
