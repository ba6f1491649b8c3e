/*
 * Represents one wall block: a colored rectangle with a position and size, a plusSnakeValue fixed
 * at construction, a bonus type and an explosion start time that begins at 0. The five-argument
 * constructor picks plusSnakeValue at random. The six-argument constructor sets the bonus type and
 * gives 10 only for type 1.
 */
package com.jalnetor.game.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class WallElement {
    
    private Color color=Color.WHITE;
    private float posX;
    private float posY;
    private float height;
    private float width; 
    /**
     * Defaults to 1 and has no setter, so only the constructors decide it.
     */
    private int plusSnakeValue=1;    
    private int bonusType=0;
    private long explodeStartTime=0;

    
    /**
     * Parameter l becomes height and w becomes width.
     */
    public WallElement(Color c,float x,float y,float l,float w){     
        this.color=c;
        this.posX=x;
        this.posY=y;
        this.height=l;
        this.width=w;
        // MathUtils.random(1,100) includes both ends, so 86-100 (15%) give 3, 71-85 (15%) give 2
        // and 1-70 (70%) give 1; for example, a roll of 78 yields 2.
        int rand = MathUtils.random(1,100);
        if(rand>85){
            plusSnakeValue=3;
        }else if(rand>70){
            plusSnakeValue=2;
        }else{
            plusSnakeValue=1;
        }
    }

    public WallElement(Color c,float x,float y,float l,float w, int t){     
        this.color=c;
        this.posX=x;
        this.posY=y;
        this.height=l;
        this.width=w;
        this.bonusType=t;
        // Any bonus type other than 1 keeps the field default of 1.
        if(this.bonusType==1){
            plusSnakeValue=10;
        }
    }
    
    
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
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

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }   

    public int getPlusSnakeValue() {
        return plusSnakeValue;
    }

    public int getBonusType() {
        return bonusType;
    }

    /**
     * Changing the type here does not recompute plusSnakeValue, which was fixed at construction.
     */
    public void setBonusType(int bonusType) {
        this.bonusType = bonusType;
    }  

    public long getExplodeStartTime() {
        return explodeStartTime;
    }

    public void setExplodeStartTime(long explodeStartTime) {
        this.explodeStartTime = explodeStartTime;
    }    
    
}
