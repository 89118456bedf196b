/*
 * Registers FreeType loaders on a libGDX AssetManager and queues the game's texture atlases, UI
 * skin and a set of pre-sized bitmap fonts into it. An Assets must be constructed before load is
 * called, because the constructor installs the loaders the font entries need. load only queues;
 * the assets become available through manager.get once the manager has been updated to completion,
 * using the same descriptor or string key given here. dispose releases everything the manager
 * holds.
 */
package com.torvitia.speedrun2.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class Assets {
    /**
     * These font constants are asset keys, not files on disk. Each is paired in load with a
     * FreeTypeFontLoaderParameter whose fontFileName names the real TTF, and the key's ".ttf"
     * ending is what routes it to the FreeType loader registered in the constructor. A font is
     * fetched with manager.get(Assets.mine40, BitmapFont.class).
     */
    public static final String mine10 = "Minecraft10.ttf";
    public static final String mine20 = "Minecraft20.ttf";
    public static final String mine30 = "Minecraft30.ttf";
    public static final String mine35 = "Minecraft35.ttf";
    public static final String mine40 = "Minecraft40.ttf";
    public static final String mine70 = "Minecraft70.ttf";

    public static final String droid10 = "Droid10.ttf";
    public static final String droid15 = "Droid15.ttf";
    public static final String droid20 = "Droid20.ttf";
    public static final String droid25 = "Droid25.ttf";
    public static final String droid30 = "Droid30.ttf";
    public static final String droid35 = "Droid35.ttf";
    public static final String droidBold30 = "DroidBold30.ttf";
    public static final String droidBold35 = "DroidBold35.ttf";

    public static final String droidBold30Green = "DroidBold30Green.ttf";
    public static final String droidBold20 = "DroidBold20.ttf";
    public static final String droidBold20Black = "DroidBold20Black.ttf";
    public static final String droidBold25 = "DroidBold25.ttf";
    public static final String droidBold25Black = "DroidBold25Black.ttf";
    public static final String droidBold40 = "DroidBold40.ttf";

    /**
     * Public so that callers can query loading progress and fetch loaded assets; it owns every
     * asset loaded through it.
     */
    public AssetManager manager;

    /**
     * The descriptors are static and shared, so the same object identifies an atlas both when it
     * is queued and when it is fetched.
     */
    public static final AssetDescriptor<TextureAtlas> buttonAtlas =
	new AssetDescriptor<TextureAtlas>("buttons/buttons.pack",
					  TextureAtlas.class);

    public static final AssetDescriptor<TextureAtlas> billingAtlas = new
	AssetDescriptor<TextureAtlas>("billing/billing.pack",
				      TextureAtlas.class);

    public static final AssetDescriptor<TextureAtlas> bobAtlas =
	new AssetDescriptor<TextureAtlas>("bob/bob.pack",
					  TextureAtlas.class);
    
    public static final AssetDescriptor<TextureAtlas> blockAtlas =
	new AssetDescriptor<TextureAtlas>("blocks/blocks.pack",
					  TextureAtlas.class);

    public static final AssetDescriptor<TextureAtlas> bobColorAtlas =
	new AssetDescriptor<TextureAtlas>("bobColor/bobColor.pack",
					  TextureAtlas.class);
    
    public static final AssetDescriptor<TextureAtlas> medalAtlas =
	new AssetDescriptor<TextureAtlas>("medailles/medailles.pack",
					  TextureAtlas.class);
    
    public static final AssetDescriptor<TextureAtlas> bullesAtlas =
	new AssetDescriptor<TextureAtlas>("bulles/bulles.pack",
					  TextureAtlas.class);

    /**
     * The skin parameter points the SkinLoader at the atlas holding the skin's regions, which it
     * loads as a dependency before parsing the JSON.
     */
    public static final AssetDescriptor<Skin> uiSkin = new
	AssetDescriptor<Skin>("data/uiskin.json", Skin.class,
			      new SkinLoader.SkinParameter("data/uiskin.atlas"));
 
    public Assets() {
	manager = new AssetManager();
	// InternalFileHandleResolver makes both loaders resolve paths inside the application's
	// internal assets.
	FileHandleResolver resolver = new InternalFileHandleResolver();
	// FreetypeFontLoader loads a FreeTypeFontGenerator as a dependency, so the generator loader
	// must be registered too.
	manager.setLoader(FreeTypeFontGenerator.class,
			  new FreeTypeFontGeneratorLoader(resolver));
        // This loader is registered only for names ending in ".ttf"; other BitmapFont names still
        // go to the default loader, which reads .fnt files. Both registrations must happen before
        // load queues any font.
        manager.setLoader(BitmapFont.class, ".ttf",
			  new FreetypeFontLoader(resolver));
    }
    

    /**
     * Only queues assets; nothing is read until the manager is updated.
     */
    public void load() {
	manager.load(buttonAtlas);
	manager.load(billingAtlas);
	manager.load(bobAtlas);
	manager.load(bobColorAtlas);
	manager.load(medalAtlas);
	manager.load(bullesAtlas);
	manager.load(blockAtlas);
	manager.load(uiSkin);

	// Each size is a separate rasterization of the same TTF at fontParameters.size pixels. A font
	// at 40 and one at 30 are therefore two independent BitmapFonts with their own textures.
	FreetypeFontLoader.FreeTypeFontLoaderParameter mc40 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	mc40.fontFileName = "fonts/Minecraft.ttf";
	mc40.fontParameters.size = 40;
	manager.load(mine40, BitmapFont.class, mc40);

	FreetypeFontLoader.FreeTypeFontLoaderParameter mc30 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	mc30.fontFileName = "fonts/Minecraft.ttf";
	mc30.fontParameters.size = 30;
	manager.load(mine30, BitmapFont.class, mc30);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter mc35 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	mc35.fontFileName = "fonts/Minecraft.ttf";
	mc35.fontParameters.size = 35;
	manager.load(mine35, BitmapFont.class, mc35);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter mc70 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	mc70.fontFileName = "fonts/Minecraft.ttf";
	mc70.fontParameters.size = 70;
	manager.load(mine70, BitmapFont.class, mc70);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter mc20 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	mc20.fontFileName = "fonts/Minecraft.ttf";
	mc20.fontParameters.size = 20;
	manager.load(mine20, BitmapFont.class, mc20);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter mc10 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	mc10.fontFileName = "fonts/Minecraft.ttf";
	mc10.fontParameters.size = 10;
	manager.load(mine10, BitmapFont.class, mc10);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droid35 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droid35.fontFileName = "fonts/DroidSans.ttf";
	droid35.fontParameters.size = 35;
	manager.load(Assets.droid35, BitmapFont.class, droid35);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droid30 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droid30.fontFileName = "fonts/DroidSans.ttf";
	droid30.fontParameters.size = 30;
	manager.load(Assets.droid30, BitmapFont.class, droid30);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droid25 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droid25.fontFileName = "fonts/DroidSans.ttf";
	droid25.fontParameters.size = 25;
	manager.load(Assets.droid25, BitmapFont.class, droid25);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droid20 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droid20.fontFileName = "fonts/DroidSans.ttf";
	droid20.fontParameters.size = 20;
	manager.load(Assets.droid20, BitmapFont.class, droid20);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droid15 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droid15.fontFileName = "fonts/DroidSans.ttf";
	droid15.fontParameters.size = 15;
	manager.load(Assets.droid15, BitmapFont.class, droid15);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droid10 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droid10.fontFileName = "fonts/DroidSans.ttf";
	droid10.fontParameters.size = 10;
	manager.load(Assets.droid10, BitmapFont.class, droid10);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droidBold40 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droidBold40.fontFileName = "fonts/DroidSans-Bold.ttf";
	droidBold40.fontParameters.size = 40;
	manager.load(Assets.droidBold40, BitmapFont.class, droidBold40);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droidBold35 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droidBold35.fontFileName = "fonts/DroidSans-Bold.ttf";
	droidBold35.fontParameters.size = 35;
	manager.load(Assets.droidBold35, BitmapFont.class, droidBold35);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droidBold30 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droidBold30.fontFileName = "fonts/DroidSans-Bold.ttf";
	droidBold30.fontParameters.size = 30;
	manager.load(Assets.droidBold30, BitmapFont.class, droidBold30);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droidBold25 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droidBold25.fontFileName = "fonts/DroidSans-Bold.ttf";
	droidBold25.fontParameters.size = 25;
	manager.load(Assets.droidBold25, BitmapFont.class, droidBold25);
	
	FreetypeFontLoader.FreeTypeFontLoaderParameter droidBold20 =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droidBold20.fontFileName = "fonts/DroidSans-Bold.ttf";
	droidBold20.fontParameters.size = 20;
	manager.load(Assets.droidBold20, BitmapFont.class, droidBold20);

	FreetypeFontLoader.FreeTypeFontLoaderParameter droidBold20Black =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droidBold20Black.fontFileName = "fonts/DroidSans-Bold.ttf";
	droidBold20Black.fontParameters.size = 20;
	// The colour is baked into the glyphs at rasterization. These variants therefore need their
	// own keys, even though they share file and size with droidBold20 and droidBold25.
	droidBold20Black.fontParameters.color = Color.BLACK;
	manager.load(Assets.droidBold20Black, BitmapFont.class, droidBold20Black);

	FreetypeFontLoader.FreeTypeFontLoaderParameter droidBold25Black =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droidBold25Black.fontFileName = "fonts/DroidSans-Bold.ttf";
	droidBold25Black.fontParameters.size = 25;
	droidBold25Black.fontParameters.color = Color.BLACK;
	manager.load(Assets.droidBold25Black, BitmapFont.class, droidBold25Black);

	FreetypeFontLoader.FreeTypeFontLoaderParameter droidBold30Green =
	    new FreetypeFontLoader.FreeTypeFontLoaderParameter();
	droidBold30Green.fontFileName = "fonts/DroidSans-Bold.ttf";
	droidBold30Green.fontParameters.size = 30;
	// The channels are 0..255 values scaled to 0..1: 168/255 ≈ 0.66, 188/255 ≈ 0.74, 60/255 ≈
	// 0.24, with full alpha.
	droidBold30Green.fontParameters.color =
	    new Color(168.0f/255, 188.0f/255, 60.0f/255, 1);
	manager.load(Assets.droidBold30Green, BitmapFont.class, droidBold30Green);

    }

    /**
     * AssetManager.dispose unloads every loaded asset, including the fonts and the skin. Anything
     * still holding them afterwards refers to freed textures, and the manager cannot be used
     * again.
     */
    public void dispose() {
	manager.dispose();
    }
}
