// Stand-in for Xaero's World Map ElementReader: an element's position, boxes and names.
package xaero.map.element.render;

import net.minecraft.client.Minecraft;

public abstract class ElementReader<E, C, R extends ElementRenderer<E, C, R>> {
    public abstract boolean isHidden(E element, C context);
    public abstract double getRenderX(E element, C context, float partialTicks);
    public abstract double getRenderZ(E element, C context, float partialTicks);
    public abstract int getInteractionBoxLeft(E element, C context, float partialTicks);
    public abstract int getInteractionBoxRight(E element, C context, float partialTicks);
    public abstract int getInteractionBoxTop(E element, C context, float partialTicks);
    public abstract int getInteractionBoxBottom(E element, C context, float partialTicks);
    public abstract int getRenderBoxLeft(E element, C context, float partialTicks);
    public abstract int getRenderBoxRight(E element, C context, float partialTicks);
    public abstract int getRenderBoxTop(E element, C context, float partialTicks);
    public abstract int getRenderBoxBottom(E element, C context, float partialTicks);
    public abstract int getLeftSideLength(E element, Minecraft minecraft);
    public abstract String getMenuName(E element);
    public abstract String getFilterName(E element);
    public abstract int getMenuTextFillLeftPadding(E element);
    public abstract int getRightClickTitleBackgroundColor(E element);
    public abstract boolean shouldScaleBoxWithOptionalScale();
}
