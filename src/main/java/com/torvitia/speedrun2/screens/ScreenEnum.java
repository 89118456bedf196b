/*
 * Maps each screen name to a factory that builds a fresh libGDX Screen for the game on every
 * getScreen call. Most constants ignore params. GAME hands the whole params array on unchanged.
 * BOB_Physics and BILLING read params[0] as a ScreenEnum, and params[1] as an Object[] when one is
 * given.
 */
package com.torvitia.speedrun2.screens;

import com.badlogic.gdx.Screen;
import com.torvitia.speedrun2.SpeedRun2Game;

public enum ScreenEnum {
	MAIN_MENU {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			return new MainMenuScreen(game);
		}
	},
	ONLINE {
		public Screen getScreen(SpeedRun2Game game, Object... params){
			return new OnlineScreen(game);
		}
	},
	LEVEL_SELECT {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			return new LevelSelectScreen(game);
		}
	},
	BONUS_LEVEL_SELECT {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			return new BonusLevelSelectScreen(game);
		}
	},
	GAME {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			// The varargs array is passed through as is, so GameScreen decides how its contents
			// are read.
			return new GameScreen(game, params);
		}

	},
	BOB_Physics {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			// params must hold at least one ScreenEnum. Empty params throws
			// ArrayIndexOutOfBoundsException, and a second argument that is not an Object[] throws
			// ClassCastException.
			return params.length > 1 ? new BobSettingsScreen(game, (ScreenEnum) params[0], (Object[]) params[1])
					: new BobSettingsScreen(game, (ScreenEnum) params[0]);
		}
	},
	BILLING {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			// Same parameter rules as BOB_Physics: params[0] is required, and params[1] is an
			// Object[] when present.
			return params.length > 1 ? new BillingScreen(game, (ScreenEnum) params[0], (Object[]) params[1])
					: new BillingScreen(game, (ScreenEnum) params[0]);
		}
		
	},
	BOB_COLOR {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			return new BobColorScreen(game);
		}
	},
	STATS {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			return new StatsScreen(game);
		}
	},
	SPLASH {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			return new SplashScreen(game);
		}
	},
	About {
		public Screen getScreen(SpeedRun2Game game, Object... params) {
			return new AboutScreed(game);
		}
	};
	

	
	/**
	 * Each call builds a new Screen instance rather than reusing one.
	 */
	public abstract Screen getScreen(SpeedRun2Game game, Object... params);
}
