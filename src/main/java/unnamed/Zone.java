package unnamed;

/**
 * A box of the map built by GameCanvas.initZones: an area (kind 2, a row of
 * ResourceLoader.areaRows) or a region (kind 3, a row of regionRows). Nothing reads a zone
 * after it is built.
 */
public final class Zone
{
		public Zone(int index, int kind)
		{
		}
}
