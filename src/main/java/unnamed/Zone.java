package unnamed;

/**
 * A box of the map built by GameCanvas.initZones: an area (kind 2, a row of
 * ResourceLoader.objectCellsC) or a region (kind 3, a row of objectCellsD). Nothing reads a zone
 * after it is built.
 */
public final class Zone
{
		public Zone(int index, int kind)
		{
		}
}
