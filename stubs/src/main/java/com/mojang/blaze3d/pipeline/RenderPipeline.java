// Stand-in for Blaze3D's RenderPipeline: a named way of drawing that GuiGraphicsExtractor is told to use.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
