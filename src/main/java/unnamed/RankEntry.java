package unnamed;

/** A player in a ranking, from the fields id, name, rank, score. */
public final class RankEntry {
    public String id;
    public String name;
    public int rank;
    public int score;

    RankEntry(String[] f) {
        id = f[0];
        name = f[1];
        rank = Integer.parseInt(f[2]);
        score = Integer.parseInt(f[3]);
    }
}
