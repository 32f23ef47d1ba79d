package app.font;

import javax.microedition.lcdui.Canvas;

import z.playw.hangman2.GameMIDlet;

/**
 * The main game canvas: menus, gameplay screens and their key handling.
 */
public final class HangmanCanvas extends Canvas
        {

    /** Language display names. */
    private static final String[] languageNames = { "ENGLISH", "FRANÇAIS", "DEUTSCH", "ITALIANO", "ESPAÑOL" };

    /** Localized menu and screen labels. */
    private static String[] labels;

    private static String[] categories;

    /** Word lists, cleared when the language changes. */
    private static String[][] wordLists = new String[6][];
    public  static BitmapFont font;
    public static BitmapFont smallFont;

    private static AnimatedSprite currentFont;
    public static final int screenWidth = GameConfig.screenWidth;

    /** Scroll step of the text screens. */
    public static final int SCROLL_STEP = 10 * ((HangmanCanvas) null).unitHeight / 1000;

    /** Vertical scroll offset of the text screens. */
    private int scrollOffset;

    private boolean musicOn2;

    private long lastTick;

    /** Elapsed game time, reset when a new round starts. */
    private long elapsedTime;

    /** Time of the current frame. */
    public long currentTime;

    private GameMIDlet midlet;

    /** Current screen group. */
    public static byte screenState = 0;

    /** Current screen within the group. */
    public static byte commandCode;

    /** Time of the last throttled scroll step. */
    public long bestTime;

    /** Items of the current menu. */
    private String[] itemKeys = new String[21];

    /** Number of entries in itemKeys. */
    private int itemCount;

    /** Currently selected menu item. */
    private String selectedItem;

    /** Index of the selected menu row. */
    private int currentRow = 0 ;

    private boolean drewIntro;

    /** Set when the screen has to be redrawn. */
    public boolean isLoaded;

    public boolean musicOn = false;

    /** Status text; the cheat keys fill it with debug logs. */
    public String statusText = "";

    /** Keys currently held down, by key index. */
    public static boolean[] keyDown = new boolean[20];

    /** Pending key presses, by key index. */
    public static byte[] keyEventTotals = new byte[20];

    /** Text input buffer. */
    public static final StringBuffer inputBuffer = new StringBuffer();

    public static boolean cacheStale = false;

    public int boardCol;

    public int cursorRow;

    private int animFrame;

    private short[][] tileMap2;

    private BitmapFont activeFont;

    private int columnCount;

    private int rowOffset = 0;

    private boolean dragEnabled;

    private int columnCount2;

    private int pageSize;

    private int firstRow;
    private int gapY;
    private int cursorX;

    /** Set once the cheat key sequence has been entered. */
    public static boolean cheated = false;

    /** Key sequence that enables the cheat keys. */
    public static int[] directionKeys = { 8, 16, 15, 7 };
    /** Progress through directionKeys. */
    public int sequenceIndex = 0;

    private boolean contraLoaded = false;

    private boolean canContinue = false;

    private boolean confirmedQuit = false;

    /** Per-letter state of the answer; [i][2] marks a revealed letter. */
    private int[][] letterPositions;

    private boolean isDirty;

    /** Selected word categories. */
    private boolean[] categoryDone = new boolean[6];

    /** Current answer word. */
    private String answer = "";

    private String displayText = "";

    private static boolean inputArmed = false;

    /** Game mode chosen in the new game menu (1 or 2). */
    public byte gameMode = 0;

    /** Allowed misses before the round is lost. */
    private int maxMisses = 6;

    private boolean isLocked = false;

    /** Misses so far this round. */
    private int missCount = 0;

    private int anchorX;

    private int correctGuesses = 0;
    private byte hints = 0;
    private int bonusLevel;
    private long timeoutMs = 300000L; // 5 minutes
    private long elapsedMillis;
    private long lastPausedTime = 0;
    private boolean isLocked2;
    private boolean busy;
    public boolean active;
    private boolean isLoading ;
    private boolean isWaiting ;
    private int currentPage = -1 ;
    private int focusIndex = 0;
    public boolean centered;
    public long deadline;
    public static boolean gameActive;
    private static String[] extraLabels;

    /**
     * Key indices: 0/9 move up, 1/15 move down, 4/5/12 select, 6 goes back.
     */
    private void updateState2() {

        // Input is read from two arrays: keyEventTotals counts presses waiting to be handled, and
        // keyDown holds keys that are still down. Menu movement reads keyDown, so holding a key
        // keeps moving the selection. Select and back read keyEventTotals, so each press acts
        // once.
        switch( screenState ) {
            case 2:

                switch( commandCode ) {

                    case 0:
                    case 4:

                        if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                ( keyEventTotals[ 12 ] > 0 ) ) {

                            {
                                // Row 0 is not a language, so row n selects language n - 1.
                                for( int tot = 1; tot < itemCount; tot++ ) {

                                    if( selectedItem == itemKeys[ tot ] ) {

                                        // Only a real language change reloads labels. Clearing
                                        // wordLists makes the next access load words in the new
                                        // language.
                                        if( GameMIDlet.selectedIndex != tot - 1 ) {
                                            loadLanguage( tot - 1 );
                                            for( int i = 0; i < wordLists.length; i++ )
                                                wordLists[ i ] = null; // reset lazy-loaded words on language change
                                            cacheStale = false;
                                        }

                                        break;
                                    }
                                }

                                // The same handler serves two screens. Screen 0 continues to
                                // screen 1, and screen 4 returns to screen 5.
                                if( commandCode == 0 )
                                    setPhase( ( byte ) 1, currentTime );

                                else   
                                	setPhase( ( byte ) 5, currentTime );

                            }
                        }

                        else {
                            // Movement is checked only when no select key is pending, so select
                            // wins when both arrive in one frame.
                            if( keyDown[ 1 ] || keyDown[ 15 ] )
                                moveSelectionDown();
                            else if( keyDown[ 0 ] || keyDown[ 9 ] )
                                moveSelectionUp();
                            else if( ( keyEventTotals[ 6 ] > 0 ) && commandCode==4)
                            	setPhase( ( byte ) 5, currentTime );
                        }
                        break;

                    case 1:
                        if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {

                            // gameActive is set before updateTimers runs, and the return skips the
                            // rest of the frame.
                            gameActive = true;
                            updateTimers();

                           setPhase( ( byte ) 2, currentTime );
                            return;
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            gameActive = false;
                            setPhase( ( byte ) 2, currentTime );


                        }

                        break;

                    case 2:

                        if   (keyEventTotals[ 5 ] > 0|| keyEventTotals[ 4 ] > 0 || keyEventTotals[ 12 ] > 0 )  {
                        	 setPhase( ( byte ) 3, currentTime );
                        }
                    
                       
                        break;

                    case 3:
                        
                        // The cheat sequence is checked only until it has been completed. After
                        // that, sequenceIndex stays at directionKeys.length and is never used to
                        // index the array again.
                        if ( !cheated)
                        {
                        	int pressedKey = -1;
                            // The loop keeps the highest pressed key index, so several keys
                            // pressed in the same frame count as one key.
                            for( int i = 0; i < 20; i++ ) {
                            	            	 
                                if( keyEventTotals[i] > 0 ) {    pressedKey = i; }
                            }
                                
                            if (pressedKey != -1)
                            {
                                // Any key that does not match the next entry resets the sequence.
                                // The wrong key is not retried as a first step. For example, 8,
                                // 16, 15, 7 completes the sequence, but 8, 8, 16, 15, 7 does not,
                                // because the second 8 only resets the index to 0.
                                if( directionKeys[ sequenceIndex ] == pressedKey ) {
                                    sequenceIndex++;
                                    if( sequenceIndex == directionKeys.length ) {
                                    	active = true;
                                    	isLoaded = true;                                     
                                        cheated  = true; 
                                        
                                    }
                                } else
                                    sequenceIndex = 0;
                            }
                        }

                        // This runs in the same frame that completes the sequence. The last key of
                        // the sequence is 7, which has no cheat action, so completing the sequence
                        // triggers nothing else.
                        if( cheated ) {

                            if( keyEventTotals[ 8 ] > 0 ) {
                                musicOn = !musicOn;
                            	statusText = NetRequest.debugLog.toString();
                            	isLoaded = true;
                            }

                          
                            if( keyEventTotals[ 14 ] > 0 ) { 
                            	
                            	statusText = NetRequest.debugLog.toString();
                            	
                            }
                 

                            if( keyEventTotals[ 16 ] > 0  ) {
                            	statusText = NetRequest.debugTrace.toString();
                            }
                        }

                        // Menu navigation still runs after the cheat keys. Key 15 appears in the
                        // sequence and also moves the selection down.
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();


                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                               keyEventTotals[ 12 ] > 0 ) {

                            if( selectedItem.equals( labels[ 6 ] ) ) {
                            setPhase( ( byte ) 7, currentTime );
                            } else if( selectedItem.equals( labels[ 8 ] ) ) {
                                setPhase( ( byte ) 13, currentTime );

                            } else if( selectedItem.equals( labels[ 9 ] ) ) {
                                 {
			                       	int sh;
									// Only answer 1 opens the platform URL and leaves the menu.
									// Any other answer, or an exception from openPlatformUrl,
									// falls through and shows screen 3 again.
									if ((sh=(MessageBox.show( extraLabels[16], "", 1, this, smallFont )) ) ==1)
			                    		           
			                   			{  
			                   				try {
			                   					openPlatformUrl();
			                   					
			                   				// This is the same pair of assignments as the exit
			                   				// entry, labels[12].
			                   				musicOn2 = false;
			                   				midlet.canQuit = false;
			                   				return;
			                   					
			                   				} catch (Exception mgl) {
			                   					// stay in the menu
			                   				}
			                   			}  
                                 }
		                       	setPhase( ( byte ) 3, currentTime );
                        		
                         return;
                           
                            } else if( selectedItem.equals( labels[ 7 ] ) ) {
                            setPhase( ( byte ) 5, currentTime );
                            } else if( selectedItem.equals( labels[ 14 ] ) ) {
                            setPhase( ( byte ) 6, currentTime );
                            } else if( selectedItem.equals( labels[ 13 ] ) ) {
                            setPhase( ( byte ) 4, currentTime );
                            } else if( selectedItem.equals( labels[ 12 ] ) ) {
                            	musicOn2 = false;
                            	midlet.canQuit = false;
                                // This break leaves only the commandCode switch, and the outer
                                // break follows.
                                break;
                            } else if( selectedItem.equals( labels[ 11 ] ) ) {
                            setPhase( ( byte ) 14, currentTime );
                            } else if( selectedItem.equals( labels[ 10 ] ) ) {
                                setPhase( ( byte ) 15, currentTime );
                           
                                
                            }
                            
                        }

                        break;

                    case 5:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {
                            
                            
                            
                            if( selectedItem.equals( labels[ 14 ] ) ) {
                            	setPhase( ( byte ) 6, currentTime ); 
                            } else if( selectedItem.equals( labels[ 13 ] ) ) {
                            setPhase( ( byte ) 4, currentTime );
                        

                            }
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            setPhase( ( byte ) 3, currentTime );
                        }
                        break;

                    case 6:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {
                        	 // gameActive is true only when the selected item is labels[0].
                        	 gameActive = (selectedItem == labels[ 0 ]);
                        	    updateTimers();
                        	    setPhase( ( byte ) 5, currentTime );
                        } else if( keyEventTotals[ 6 ] > 0 && commandCode == 6 ) {
                            setPhase( ( byte ) 5, currentTime );
                        }
                        break;

                    case 7:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {
                            // These are reset for both modes before the chosen mode is applied.
                            elapsedTime = 0;
                            correctGuesses = 0;
                            if( selectedItem.equals( labels[ 16 ] ) ) {
                                gameMode = 2;
                                startNewRound();
                                // While confirmedQuit is set, mode 2 goes through screen 9 first.
                                // Screen 18 clears the flag.
                                if (confirmedQuit) {
                                    setPhase( ( byte ) 9, currentTime );
                                } else {
                                	// Starting without the screen 9 detour records stats with 0L,
                                	// while screen 18 passes lastPausedTime.
                                	NetRequest.recordStats( 0L, 0, 1, 0 );
                            		hints = 0;
                            		correctGuesses = 0;
                            		elapsedTime = 0;
                            		elapsedMillis = 0;
                            		anchorX = 0;
                            		setState( ( byte ) 3, currentTime );
                                }
                            } else if( selectedItem.equals( labels[ 15 ] ) ) {
                                gameMode = 1;
                                NetRequest.recordStats( 0L, 0, 1, 0 );
                                // Only mode 1 resets the 300000 ms timeout here.
                                timeoutMs = 300000L;
                                startNewRound();
                                setPhase( ( byte ) 8, currentTime );
                            }
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            setPhase( ( byte ) 3, currentTime );
                        }
                        break;

                    case 8:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {
                            // This reads itemKeys[currentRow] directly rather than selectedItem.
                            if( itemKeys[ currentRow ].equals( labels[ 25 ] ) ) {
                                // start only if at least one category is selected
                                boolean any = false;
                                for( int bi = 0; bi < 6; bi++ ) if( categoryDone[ bi ] ) any = true;
                                // If no category is selected, confirming does nothing and the
                                // screen stays.
                                if( any ) setState( ( byte ) 3, currentTime );
                            } else {
                                // toggle the category checkbox of this row
                                categoryDone[ currentRow - 1 ] = !categoryDone[ currentRow - 1 ];
                                // Row n toggles category n - 1, the same offset used for
                                // languages.
                                isLoaded = true;
                            }
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            setPhase( ( byte ) 7, currentTime );
                        }
                        break;

                    case 9:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {
                            if( selectedItem.equals( labels[ 64 ] ) ) {
                            setPhase( ( byte ) 18, currentTime );
                            } else if( selectedItem.equals( labels[ 25 ] ) ) {
                                confirmedQuit = true;
                                setState( ( byte ) 3, currentTime );
                            }
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            setPhase( ( byte ) 7, currentTime );
                        }
                        break;

                    case 10:
                        if( ( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) && gameMode == 2 ) {
                            // offer to submit a positive score online
                            if (anchorX > 0) {
		                        if (GameMIDlet.hasNetwork) {
		                            if (askChoice(extraLabels[0]) == 1) {
		                                if( connectToServer() ) {
		                                    if( sendRequest( ( byte ) 1 ) ) {
		                                    	setPhase( ( byte ) 11, currentTime ); 
		                                        return;
		                                    }
		                                }
		                        }
                        	}
                            }
                            // Leaving to the menu calls setPhase before setState, as on the other
                            // paths back to the menu.
                            setPhase( ( byte ) 3, currentTime );
                            setState( ( byte ) 2, currentTime );
                        }
                        break;

                    case 11:
                        if( keyDown[ 1 ] || keyDown[ 15 ] ) {
                            if( dragEnabled ) {
                                // rowOffset moves in steps of 10, and firstRow advances each time
                                // it passes a multiple of 43. With firstRow 1, going from 40 to 50
                                // passes 43, so firstRow becomes 2 and cursorX is boardCol minus 7
                                // (50 % 43).
                                rowOffset += 10;
                                cursorX = boardCol - rowOffset % 43;
                                // This clamps at the end of the content and pins firstRow to the
                                // last page: columnCount2 - pageSize + 1.
                                if( rowOffset > columnCount - cursorRow ) {
                                    rowOffset = columnCount - cursorRow;
                                    firstRow = columnCount2 - pageSize + 1;
                                    cursorX = boardCol - rowOffset % 43;
                                }
                                if( rowOffset >= firstRow * 43 ) {
                                    firstRow++;
                                    gapY++;
                                    if( gapY > columnCount2 ) gapY = columnCount2;
                                }
                                isLoaded = true;
                            }
                        } else if( keyDown[ 0 ] || keyDown[ 9 ] ) {
                            if( dragEnabled ) {
                                rowOffset -= 10;
                                if( rowOffset < 0 ) rowOffset = 0;
                                // Scrolling back below the top of firstRow steps back one row.
                                // gapY is recomputed as the last row of the page, and firstRow
                                // never goes below 1.
                                if( rowOffset < ( firstRow - 1 ) * 43 ) {
                                    firstRow--;
                                    gapY = firstRow + pageSize - 1;
                                    if( firstRow <= 0 ) {
                                        firstRow = 1;
                                        gapY = pageSize;
                                    }
                                }
                                cursorX = boardCol - rowOffset % 43;
                                isLoaded = true;
                            }
                        } else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 )
                            setPhase( ( byte ) 3, currentTime );
                        break;

                    case 13:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {
                            // Score and hints are cleared before either request is sent.
                            anchorX = 0;
                            correctGuesses = 0;
                            hints = 0;
                            if( selectedItem.equals( labels[ 47 ] ) ) {
                                // sendRequest runs only if connectToServer succeeded. On any
                                // failure, screen 13 is shown again.
                                if( connectToServer() && sendRequest( ( byte ) 1 ) ) {
                                	setPhase( ( byte ) 11, currentTime );}
                                else setPhase( ( byte ) 13, currentTime );
                            } else if( selectedItem.equals( labels[ 48 ] ) ) {
                                if( connectToServer() && sendRequest( ( byte ) 2 ) ) {
                                	setPhase( ( byte ) 11, currentTime );}
                                else setPhase( ( byte ) 13, currentTime );
                            }
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            setPhase( ( byte ) 3, currentTime );
                        }
                        break;

                    case 14:
                        if( keyDown[ 0 ] || keyDown[ 9 ] ) {
                            // scroll up, at most once per 300 ms
                            if( currentTime - bestTime >= 300 ) {
                                bestTime = currentTime;
                                if( dragEnabled ) {
                                    scrollOffset -= SCROLL_STEP;
                                    if( scrollOffset < 0 ) scrollOffset = 0;
                                    isLoaded = true;
                                }
                            }
                        } else if( keyDown[ 1 ] || keyDown[ 15 ] ) {
                            // scroll down, at most once per 300 ms
                            if( currentTime - bestTime >= 300 ) {
                                bestTime = currentTime;
                                if( dragEnabled ) {
                                    scrollOffset += SCROLL_STEP;
                                    // The scroll limit is (tileMap2.length - animFrame) lines
                                    // times the line pitch. For example, 30 and 10 with lineHeight
                                    // 12 and lineGap 2 give a limit of 280.
                                    if( scrollOffset >= ( tileMap2.length - animFrame ) * ( activeFont.lineHeight + activeFont.lineGap ) )
                                        scrollOffset = ( tileMap2.length - animFrame ) * ( activeFont.lineHeight + activeFont.lineGap );
                                    isLoaded = true;
                                }
                            }
                        } else if( keyEventTotals[ 6 ] > 0 )
                            setPhase( ( byte ) 3, currentTime );
                        break;

                    case 15:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {
                            if( selectedItem.equals( labels[ 58 ] ) ) {
                             setPhase( ( byte ) 16, currentTime );
                            } else if( selectedItem.equals( labels[ 57 ] ) ) {
                            setPhase( ( byte ) 17, currentTime );
                                
                            }
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            setPhase( ( byte ) 3, currentTime );
                        }
                        break;

                    case 16:
                    case 17:
                        if( keyDown[ 0 ] || keyDown[ 9 ] ) {
                            if( currentTime - bestTime >= 300 ) {
                                bestTime = currentTime;
                                if( dragEnabled ) {
                                    scrollOffset -= SCROLL_STEP;
                                    if( scrollOffset < 0 ) scrollOffset = 0;
                                    isLoaded = true;
                                }
                            }
                        } else if( keyDown[ 1 ] || keyDown[ 15 ] ) {
                            if( currentTime - bestTime >= 300 ) {
                                bestTime = currentTime;
                                if( dragEnabled ) {
                                    scrollOffset += SCROLL_STEP;
                                    if( scrollOffset >= ( tileMap2.length - animFrame ) * ( activeFont.lineHeight + activeFont.lineGap ) )
                                        scrollOffset = ( tileMap2.length - animFrame ) * ( activeFont.lineHeight + activeFont.lineGap );
                                    isLoaded = true;
                                }
                            }
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            // Back from screens 16 and 17 returns to their parent, screen 15, not
                            // the main menu.
                            setPhase( ( byte ) 15, currentTime );
                        }
                        break;

                    case 18:
                        if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {

                            // confirmed: start a new game and drop the previous progress
                            confirmedQuit = false;
                            // Unlike a fresh start, this records lastPausedTime with the stats.
                            NetRequest.recordStats( lastPausedTime, 0, 1, 0 );
                      		hints = 0;
                    		correctGuesses = 0;
                    		elapsedTime = 0;
                    		elapsedMillis = 0;
                    		anchorX = 0;
                    		setState( ( byte ) 3, currentTime );

                        } else if( keyEventTotals[ 6 ] > 0 ) { setPhase( ( byte ) 9, currentTime );
                        }
                        break;
                }
                break;

            case 4:
                switch( commandCode ) {

                    case 20:
                    case 21:
                    case 22:
                    case 25:
                    case 26:
                    case 27:
                        if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 || keyEventTotals[ 12 ] > 0 ) {
                            SoundManager sndmng =  SoundManager.getInstance();
                            sndmng.stopAll();
                            setPhase( ( byte ) 29, currentTime );
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            // Back during play opens the pause menu: state 5, screen 47. Here
                            // setState is called before setPhase.
                            setState( ( byte ) 5, currentTime );
                        	setPhase( ( byte ) 47, currentTime );
                        }
                        break;

                    case 23:
                        if( keyEventTotals[ 5 ] > 0 ) {
                            // A currentPage of -1 or a focusIndex of 0 means there is no paging.
                            // Otherwise each press advances one page until currentPage reaches
                            // focusIndex.
                            if( currentPage != -1 && focusIndex != 0 && currentPage < focusIndex ) {
                                currentPage++;
                                isWaiting = true;
                                deadline = currentTime;
                                centered = true;
                            } else if( currentPage + 1 >= focusIndex ) {
                                // && binds tighter than ||, so this reads as (mode 2 and
                                // canContinue) or (mode 1 and contraLoaded).
                                if( gameMode == 2 && canContinue || gameMode == 1 && contraLoaded )
                                    setPhase( ( byte ) 25, currentTime );
                                else
                                    setPhase( ( byte ) 24, currentTime );
                            }
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            setState( ( byte ) 5, currentTime );
                            setPhase( ( byte ) 47, currentTime );
                        }
                        break;

                    case 24:
                        if( keyEventTotals[ 5 ] > 0 ) {
                            if( currentPage != -1 && focusIndex != 0 && currentPage < focusIndex ) {
                                currentPage++;
                                isWaiting = true;
                                deadline = currentTime;
                                centered = true;
                            } else if( currentPage + 1 >= focusIndex ) {
                                setPhase( ( byte ) 25, currentTime );
                            }
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            setState( ( byte ) 5, currentTime );
                            setPhase( ( byte ) 47, currentTime );
                        }
                        break;

                    case 29:
                    // Key 12 is not a select key here. Keys 9 to 16 form the letter-input group
                    // below, so only 4 and 5 confirm on this screen.
                    if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ) {
                        clearDisplay();
                    } else if( keyEventTotals[ 6 ] > 0 ) {
                        setState( ( byte ) 5, currentTime );
                        setPhase( ( byte ) 47, currentTime );
                    }
                    else if (keyEventTotals[18] > 0) {
                        if (cheated) {
                            revealAnswer();
                        }
                    }
                    else if (keyEventTotals[19] > 0) {
                        if (cheated) {
                            revealAnswer();
                            // also mark every answer letter as revealed
                            for (int q = 0; q < answer.length(); q++) {
                            	// letterPositions must have at least answer.length() rows, or this
                            	// line throws.
                            	letterPositions[q][2] = 1;
                            }
                        }
                    }
                    else if (keyEventTotals[9] > 0 || keyEventTotals[10] > 0 || keyEventTotals[11] > 0 || keyEventTotals[12] > 0 || keyEventTotals[13] > 0 || keyEventTotals[14] > 0 || keyEventTotals[15] > 0 || keyEventTotals[16] > 0) {
                    	displayText = String.valueOf(inputBuffer);
                    	isLoading = true; 
                    }
                    break;
                    case 32:
                    case 33:
                    case 34:
                    case 35:

                        if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 || keyEventTotals[ 12 ] > 0 ) {
                        	SoundManager sndmng =  SoundManager.getInstance();
                        	sndmng.stopAll();
                         
                            // The round is lost once missCount reaches maxMisses. Mode 2 shows
                            // screen 38 and mode 1 shows screen 37. Otherwise play continues on
                            // screen 29.
                            if (missCount >= maxMisses) {


								if (gameMode == 2) {
                                setPhase((byte) 38, currentTime);

                            } else {
                                setPhase( ( byte ) 37, currentTime );
          
                            }
						} else {
	                        setPhase((byte) 29, currentTime);
                          
	                    }
	                    // The return skips the rest of the frame after the screen change.
	                    return;
	                } else if (keyEventTotals[6] > 0) {
                        setState((byte) 5, currentTime);
	                    setPhase((byte) 47, currentTime);
	                }
	                break;
	            case 36:
	                if (keyEventTotals[5] > 0 || keyEventTotals[4] > 0 || keyEventTotals[12] > 0) {
	                    SoundManager sndmng =  SoundManager.getInstance();
	                	sndmng.stopAll();
	                	setPhase((byte) 29, currentTime);
                        
	                    return;
	                } else if (keyEventTotals[6] > 0) {
                        setState((byte) 5, currentTime);
	                    setPhase((byte) 47, currentTime);
	                }
	                break;
	            case 37:
	                if (keyEventTotals[5] > 0 || keyEventTotals[4] > 0 || keyEventTotals[12] > 0) {
	                    setPhase((byte) 3, currentTime);
                        setState((byte) 2, currentTime);
	                    return;
	                } else if (keyEventTotals[6] > 0) {
                        setState((byte) 5, currentTime);
	                    setPhase((byte) 47, currentTime);
	                }
	                break;
	            case 38:
	            	if (keyEventTotals[5] > 0 || keyEventTotals[4] > 0 || keyEventTotals[12] > 0) {
                        setPhase((byte) 3, currentTime);
                        setState((byte) 2, currentTime);
	                    return;
	                } else if (keyEventTotals[6] > 0) {
                        setState((byte) 5, currentTime);
	                    setPhase((byte) 47, currentTime);
	                }
	                break;

            // These cases belong to the commandCode switch of screenState 4, like the cases above
            // them, whatever the indentation suggests.
            case 39:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:

                if (keyEventTotals[5] > 0 || keyEventTotals[4] > 0 || keyEventTotals[12] > 0) {
                    SoundManager sndmng =  SoundManager.getInstance();
                	sndmng.stopAll();

                    if (gameMode == 2) {
                        // grant up to two extra misses, never more than 6 remaining
                        bonusLevel = 2;
                        // Mode 2 grants up to two extra misses, capped so that the remaining
                        // allowance is at most 6. With maxMisses 6 and missCount 3, the remaining
                        // 3 plus 2 is 5, so maxMisses becomes 5. With missCount 1, the remaining 5
                        // plus 2 is 7, so the bonus drops to 1 and maxMisses becomes 6. With
                        // missCount 0, the bonus is 0.
                        while (maxMisses - missCount + bonusLevel > 6)
                            bonusLevel--;
                        // maxMisses is set to the remaining allowance plus the bonus, not to the
                        // old limit plus the bonus.
                        maxMisses = maxMisses - missCount + bonusLevel;
                        isLocked = false;
                       
                    }
                    setPhase( ( byte ) 46, currentTime );
                    return;
                } else if (keyEventTotals[6] > 0) {
                    setState((byte) 5, currentTime);
                    setPhase((byte) 47, currentTime);
                }
                break;
                }
                break;

            case 5:
                switch( commandCode ) {
                    case 6:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
                            moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {
                                  // gameActive is decided the same way as on the options screen in
                                  // state 2.
                                  gameActive = (selectedItem == labels[ 0 ]);
 								  setPhase( ( byte ) 47, currentTime ); 
                                  }
                        else if( keyEventTotals[ 6 ] > 0 && commandCode == 6 )
                            setPhase( ( byte ) 47, currentTime );
                        break;

                    case 47:
                        if( keyDown[ 1 ] || keyDown[ 15 ] )
							moveSelectionDown();
                        else if( keyDown[ 0 ] || keyDown[ 9 ] )
                            moveSelectionUp();
                        else if( keyEventTotals[ 5 ] > 0 || keyEventTotals[ 4 ] > 0 ||
                                keyEventTotals[ 12 ] > 0 ) {

                            if( selectedItem.equals( labels[ 25 ] ) ) {
                            	// Resuming stops sounds only when gameActive is set.
                            	if (gameActive)
                            	   {
                            		SoundManager sndmng =  SoundManager.getInstance();
                            		sndmng.stopAll();
                                   	}                           	
                            	displayText = "";
                            	clearDisplay();
                            	
                            }                           
                            else if( selectedItem.equals( labels[ 14 ] ) ) {
                            	setPhase( ( byte ) 6, currentTime ); 
                            }
                            else if( selectedItem.equals( labels[ 56 ] ) || selectedItem.equals( labels[ 12 ] ) ) {
  							  // Quitting a round saves in mode 2 and records stats in mode 1. It
  							  // then resets the timeout and sets elapsedMillis to the full 300000.
  							  if( gameMode == 2 ) saveState();
                          	  if( gameMode == 1 ) NetRequest.recordStats( lastPausedTime, 0, 0, 0 );
                          	  timeoutMs = 300000L;
                  			  elapsedMillis=(int)timeoutMs;
                           
                  			  elapsedTime = 0;
                  			setPhase( ( byte ) 3, currentTime );
                  			setState( ( byte ) 2, currentTime );
                  			
                  		} 
                        } else if( keyEventTotals[ 6 ] > 0 ) {
                            // Back from the pause menu resumes play. Here setPhase is called
                            // before setState.
                            SoundManager sndmng =  SoundManager.getInstance();
                            sndmng.stopAll();
                            displayText = "";
                            clearDisplay();
                            setPhase( ( byte ) 29, currentTime );
                            setState( ( byte ) 4, currentTime );
                        }
                }
  
                break;

            // Other screen groups ignore input here.
            default:

                break;
        }
    }

}
