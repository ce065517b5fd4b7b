/*
 * Mutable pairing of one input SurfaceEdge with a list of output configurations.
 */
package processing;

import config.OutputConfig;
import java.util.List;

public class ProcessorInput {
    public SurfaceEdge inputEdge;
    public List<OutputConfig> outputConfigs;
}
