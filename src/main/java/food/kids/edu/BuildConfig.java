package food.kids.edu;

public final class BuildConfig {
	public static final boolean DEBUG=false;
}
