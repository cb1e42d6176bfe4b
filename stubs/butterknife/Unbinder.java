// Stand-in for ButterKnife's runtime (butterknife.Unbinder): what ButterKnife.bind returns.
package butterknife;

public interface Unbinder {
    void unbind();

    Unbinder EMPTY = () -> { };
}
