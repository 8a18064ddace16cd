package unnamed;

/**
 * A box of the map built by GameCanvas.initZones: an area (kind 2, a row of
 * ResourceLoader.objectCellsC) or a region (kind 3, a row of objectCellsD), each row [x, y, w, h].
 */
public final class Zone
{
		public int kind;
		public int[] bounds;

		public Zone(int index, int kind)
		{
				short[] row = kind == 2 ? ResourceLoader.objectCellsC[index] : ResourceLoader.objectCellsD[index];
				this.kind = kind;
				bounds = new int[] { row[0], row[1], row[2], row[3] };
		}
}
