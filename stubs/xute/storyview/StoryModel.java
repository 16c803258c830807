// Stand-in for the StoryView library class StoryModel.
// It only holds the image URI, name and time of one story; nothing is loaded from the URI.
package xute.storyview;

public class StoryModel {

    public final String imageUri;
    public final String name;
    public final String time;

    public StoryModel(String imageUri, String name, String time) {
        this.imageUri = imageUri;
        this.name = name;
        this.time = time;
    }
}
