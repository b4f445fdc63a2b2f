package app.launcher.model;

public interface TextTransformer {
    String transliterateText(String input);
}
