package app.status;

/**
 * A class to hold all enums related to apps.
 */
public class AppEnums
{

	public enum AppStatus
	{
		/**
		 * Ids are set explicitly, so reordering these constants leaves getId() unchanged.
		 */
		DRAFT(0), ACTIVE(1), DELETED(2), EDITING(3), DRAFT_EDITING(4);
		private final int id;

		private AppStatus(int id)
		{
			this.id = id;
		}

		/**
		 * @return the id
		 */
		public int getId()
		{
			return id;
		}

	}

	public enum AppDataKind
	{
		APPDATA("appData"), ASSETDATA("assetData");
		private final String key;

		private AppDataKind(String key)
		{
			this.key = key;
		}

		/**
		 * Get the Value
		 * 
		 * @return the key
		 */
		public String getValue()
		{
			return key;
		}

	}

	/**
	 * Pending State
	 */
	public enum PendingState
	{
		/**
		 * PENDING has id 1 and NOT_PENDING id 0, the reverse of their ordinal() values.
		 */
		PENDING(1), NOT_PENDING(0);
		private final int id;

		private PendingState(int id)
		{
			this.id = id;
		}

		/**
		 * @return the id
		 */
		public int getId()
		{
			return id;
		}

	}
}
