# Tile trigger: the old stele shows a CG picture with narration.
92 "古碑上刻着一幅壁画，画中仙女衣袂飘飘。" 0 0 0
96 gubei 1 1 u
