/*
 * Holds a divider's position and size as plain floats, always coloured white. Only the vertical
 * position has a setter, so x, height and width stay as passed to the constructor.
 */
package com.jalnetor.game.element;

import com.badlogic.gdx.graphics.Color;

/**
 * A divider between two wall columns. It has no value and is never broken.
 */
public class FixWallElement {
    
    private Color color=Color.WHITE;
    private float posX;
    private float posY;
    private float height;
    private float width; 

    
    /**
     * The parameter order is x, y, height, width: GameRulesTest's (x, y, 100, 2) makes a strip 100
     * tall and 2 wide.
     */
    public FixWallElement(float x,float y,float l,float w){     
        this.posX=x;
        this.posY=y;
        this.height=l;
        this.width=w;
    }
    
    
    public Color getColor() {
        return color;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }   
    
}
