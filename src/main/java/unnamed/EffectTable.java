package unnamed;

/**
 * The colour effects BinArchive.getImage applies by effect number: mode 0 decodes as it is,
 * mode 1 recolours colourFrom to colourTo, mode 2 paints the image in one colour. Nothing fills
 * the table yet, so an effect number is out of range and the plain image is used.
 */
public final class EffectTable
{
    public static EffectTable[] effects = new EffectTable[0];

    public int mode;
    public int colorFrom;
    public int colorTo;
}
