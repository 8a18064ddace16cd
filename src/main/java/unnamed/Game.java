package unnamed;

/**
 * The task (stage) control: which of the 17 tasks is the current one and how far each task has
 * got. A task is -1 while it has not been received, 0 while it runs and 1 once it is done. The
 * current task and the task states are static, so ResourceLoader saves and loads them with the
 * player (savePersonInfo / loadPersonInfo) and GameCanvas.reset clears them for a new game.
 * <p>
 * A story task ends when its dialog has been told (GameCanvas.nextDialogLine calls setStage with
 * the next task). Every other task ends elsewhere through advanceTask: its stage boss falls
 * (Boss), a pet has been won (GameCanvas.processQueuedCommands) or a place has been left
 * (GameCanvas.enterZone). The task that advanceTask makes current waits, not received, until
 * setStage receives it.
 */
public final class Game
{
		/**
		 * The current task, saved with the game.
		 */
		public static byte currentStage;
		/**
		 * State of each task: -1 not received, 0 running, 1 done. Saved with the game.
		 */
		public static byte[] stageStates = new byte[17];
		/**
		 * World-map node of each task; the node's point is GameCanvas.worldMapPoints[node * 2] and
		 * [node * 2 + 1], and a node can be entered once a task placed on it is received
		 * (GameCanvas.isNodeOpen). Node 0 is the hub.
		 */
		public static final byte[] stageNodes = {0, 0, 0, 1, 2, 3, 4, 5, 8, 4, 1, 6, 7, 8, 7, 9, 1};
		/**
		 * Dialog lines of each task, as text indices for GameCanvas.readText: {first, end} of the
		 * dialog that hands a boss task over, then {first, end} of a story task's dialog. The ends
		 * are exclusive; a range that is not used is {0, 0}. A story task ends with its own dialog;
		 * a boss task is handed over by its dialog (whose last line also shows the task's hint) and
		 * ends elsewhere, and ResourceLoader.stageBosses[task] holds its stage boss, or a single
		 * entry when there is none.
		 */
		public static final short[][] dialogRanges = {
				{0, 0, 0, 2}, {0, 0, 3, 4}, {0, 0, 6, 7}, {8, 10, 0, 0}, {10, 12, 0, 0}, {12, 14, 0, 0},
				{14, 16, 0, 0}, {16, 18, 0, 0}, {18, 20, 0, 0}, {20, 22, 0, 0}, {22, 24, 0, 0}, {24, 26, 0, 0},
				{26, 28, 0, 0}, {28, 30, 0, 0}, {30, 32, 0, 0}, {32, 34, 0, 0}, {34, 36, 0, 0}
		};
		/**
		 * Counts the task steps taken since start-up; every caller adds one before advanceTask.
		 */
		public int taskCounter = 0;

		/**
		 * Starts with task 0 current and no task received. The canvas builds its one Game at
		 * start-up; a saved game or a new game then sets the static state again.
		 */
		public Game(GameCanvas canvas)
		{
				currentStage = 0;
				for (int i = 0; i < stageStates.length; i++) {
						stageStates[i] = -1;
				}
		}

		public final int getStage()
		{
				return currentStage;
		}

		/**
		 * Makes stage the current task and marks it received. When stage is another task than the
		 * current one, the current one is done; setStage(getStage()) only receives the current
		 * task.
		 */
		public final void setStage(int stage)
		{
				if (stage != currentStage) {
						stageStates[currentStage] = 1;
				}
				currentStage = (byte)stage;
				if (stageStates[stage] == -1) {
						stageStates[stage] = 0;
				}
		}

		public final int getStageState(int stage)
		{
				return stageStates[stage];
		}

		/**
		 * True once the task has been received, whether it still runs or is done.
		 */
		public final boolean isStageOpen(int stage)
		{
				return stageStates[stage] != -1;
		}

		/**
		 * True once the task is done.
		 */
		public final boolean isStageDone(int stage)
		{
				return stageStates[stage] == 1;
		}

		/**
		 * The current task is done and the next one becomes current, not yet received. The last
		 * task stays current; its boss ends the game instead.
		 */
		public final void advanceTask()
		{
				stageStates[currentStage] = 1;
				if (currentStage < stageStates.length - 1) {
						currentStage++;
				}
		}

		/**
		 * A boss task has no story dialog of its own.
		 */
		public final boolean isBossStage(int stage)
		{
				return dialogRanges[stage][3] == 0;
		}

		public final boolean isStoryStage(int stage)
		{
				return !isBossStage(stage);
		}

		/**
		 * The kind of a task: 0 story, 1 boss. While a boss task is current the hub is peopled as
		 * for the task after it (GameCanvas.initActors), so personRanges needs a pair up to task
		 * 17.
		 */
		public final int getStageType(int stage)
		{
				return isBossStage(stage) ? 1 : 0;
		}

		/**
		 * An event of the running task. Type 2 is sent when the last boss of a scene has fallen,
		 * with its enemy type: when that is the stage boss of the current task and the task is
		 * running, the task is done. It stays current until the step that ends it moves on (the
		 * pet check of GameCanvas.processQueuedCommands, or the credits after the last task); a
		 * boss whose death already advanced the task finds the next task not received and changes
		 * nothing.
		 */
		public final void handleEvent(int type, int arg)
		{
				if (type == 2 && stageStates[currentStage] == 0 && isBossStage(currentStage)) {
						short[] boss = ResourceLoader.stageBosses[currentStage];
						if (boss.length > 1 && boss[4] == arg) {
								stageStates[currentStage] = 1;
						}
				}
		}
}
